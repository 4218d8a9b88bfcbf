/*
 * Shows a bottom-anchored, full-width list of text rows in a RecyclerView capped at 320dp tall by
 * default. Rows come from one of three sources (a String array, a String list or LabelProvider
 * objects), checked in that order. The first non-null source wins in both getItemCount and
 * onBindViewHolder, so count and content always agree. A tap passes the row index and its
 * displayed text to OnItemClickListener, then closes the dialog unless setDismissOnClick(false)
 * was called. The setters only store data and return this for chaining.
 */
package com.belraren.mobile.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.widgets.MaxHeightRecyclerView;
import com.belraren.shortvideo.R;

import app.util.DensityUtils;

import java.util.List;

public class BottomListDialog extends Dialog {
    private MaxHeightRecyclerView recyclerView;

    private OnItemClickListener onItemClickListener;

    /**
     * Highest-priority row source. When it is set, stringItems and labelItems are ignored.
     */
    private String labels[];
    private List<String> stringItems;
    private List<LabelProvider> labelItems;

    private ItemAdapter adapter;
    private LayoutInflater inflater;

    private boolean dismissOnClick = true;

    public interface LabelProvider {
        String getLabel();
    }

    public BottomListDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle_Bottom);
        setContentView(R.layout.dlg_bottom_list);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);
        // Default cap in pixels converted from 320dp. setMaxHeight replaces it with a raw pixel
        // value.
        recyclerView.setMaxHeight(DensityUtils.dpToPx(320.0F, context));
        inflater = LayoutInflater.from(context);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Full width, wrap-content height and bottom gravity make the dialog sit as a sheet along
        // the screen's bottom edge.
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    public BottomListDialog setDismissOnClick(boolean enable) {
        this.dismissOnClick = enable;
        return this;
    }

    /**
     * Like the other list setters, this doesn't notify the adapter. Set the items before show, or
     * call notifyDataSetChanged on getAdapter() afterwards.
     */
    public BottomListDialog setLabelItems(List<LabelProvider> items) {
        this.labelItems = items;
        return this;
    }

    public BottomListDialog setMaxHeight(int maxHeight) {
        recyclerView.setMaxHeight(maxHeight);
        return this;
    }

    public RecyclerView.Adapter getAdapter() {
        return this.adapter;
    }

    public BottomListDialog setLabels(String[] labels) {
        this.labels = labels;
        return this;
    }

    /**
     * Same as setLabels.
     */
    public BottomListDialog setItems(String[] labels) {
        return setLabels(labels);
    }

    public BottomListDialog setStringItems(List<String> items) {
        stringItems = items;
        return this;
    }

    public BottomListDialog setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClick(int index, String item);
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView label;

        public ItemViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.item);

            itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    int index = getAdapterPosition();
                    // Only a non-negative index from getAdapterPosition() reaches the listener. Dismissal still
                    // follows either way.
                    if (index >= 0) {
                        // The item text is read back from the row's TextView, so the listener
                        // receives exactly what was displayed.
                        String item = label.getText().toString();
                        onItemClickListener.onItemClick(index, item);
                    }
                }

                if (dismissOnClick) {
                    dismiss();
                }
            });
        }
    }

    private class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            // Example: with labels null and stringItems ["A","B"], the list shows two rows reading
            // A and B. With no source at all the count is 0, so this method is never reached.
            String label = "";
            if (labels != null) {
                label = labels[position];
            } else if (stringItems != null) {
                label = stringItems.get(position);
            } else if (labelItems != null) {
                label = labelItems.get(position).getLabel();
            }

            holder.label.setText(label);
        }

        @Override
        public int getItemCount() {
            if (labels != null) {
                return labels.length;
            } else if (stringItems != null) {
                return stringItems.size();
            } else if (labelItems != null) {
                return labelItems.size();
            }

            return 0;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(inflater.inflate(R.layout.dlg_list_item, parent, false));
        }
    }
}
