/*
 * Shows six fixed cover-text styles and tracks one selection with both selectedIndex and a
 * selected flag on each item. A tap moves the flag from the old index to the tapped one, tells the
 * listener, redraws every row and logs an analytics event. selectPending marks an index before
 * binding and defers the listener call to the next bind. selectIndex and clearSelection change
 * flags without telling the listener.
 */
package com.belraren.mobile.ui.record.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belraren.shortvideo.R;

import app.util.AppAnalytics;

import java.util.ArrayList;

public class CoverTextAdapter extends RecyclerView.Adapter<CoverTextAdapter.StyleViewHolder> {

    /**
     * Starts at 0, so the first tap clears item 0's flag before setting the new one.
     */
    private int selectedIndex;
    /**
     * -1 means no selection is waiting for the listener.
     */
    private int pendingSelection = -1;
    private ArrayList<CoverStyleItem> styles = new ArrayList<>();
    private Context context;
    private CoverTextAdapter.OnStyleSelectedListener listener;


    public CoverTextAdapter(Context context) {
        styles.add(new CoverStyleItem(R.drawable.ic_cover_text_style_1, false));
        styles.add(new CoverStyleItem(R.drawable.ic_cover_text_style_2, false));
        styles.add(new CoverStyleItem(R.drawable.ic_cover_text_style_3, false));
        styles.add(new CoverStyleItem(R.drawable.ic_cover_text_style_4, false));
        styles.add(new CoverStyleItem(R.drawable.ic_cover_text_style_5, false));
        styles.add(new CoverStyleItem(R.drawable.ic_cover_text_style_6, false));
        this.context = context;
    }

    public void selectPending(int index) {
        // No bounds check: an index outside 0 to 5 throws when the flag is set. The listener is
        // not called here but in the first onBindViewHolder that runs with a listener set.
        pendingSelection = index;
        selectedIndex = index;
        styles.get(this.pendingSelection).selected = true;
    }

    // 用户选中UI index
    public void selectIndex(int index) {
        // Out-of-range indexes are ignored. Only the new row is flagged and redrawn, and the
        // listener is not notified.
        if (index >= 0 && index < styles.size()) {
            selectedIndex = index;
            styles.get(selectedIndex).selected = true;
            notifyItemChanged(selectedIndex);
        }
    }

    @Override
    public int getItemCount() {
        return styles.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CoverTextAdapter.StyleViewHolder holder, int position) {
        holder.imageView.setImageDrawable(context.getDrawable(styles.get(position).drawableRes));
        holder.selectedMark.setVisibility(styles.get(position).selected ? View.VISIBLE : View.INVISIBLE);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap changes nothing, not even the selection.
                if (listener != null) {
                    int adapterPosition = holder.getAdapterPosition();
                    // NO_POSITION appears while the row is being removed or the data is changing;
                    // acting on it would index the list with -1.
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    styles.get(selectedIndex).selected = false;
                    selectedIndex = adapterPosition;
                    styles.get(selectedIndex).selected = true;

                    // 通知观察者选中不同的代替图片
                    listener.onStyleSelected(selectedIndex);

                    // 使用修改 报备数据
                    notifyDataSetChanged();
                    // The analytics index is 1-based: tapping the third style logs index 3.
                    Bundle bundle = new Bundle();
                    bundle.putInt("index", selectedIndex + 1);
                    AppAnalytics.logEvent("record_edit_cover_use", bundle);
                }
            }
        });

        // Applies a style chosen with selectPending() before the adapter was bound.
        if (listener != null && pendingSelection != -1) {
            // Reset right after firing, so the pending style is applied once, during whichever row
            // binds first.
            listener.onStyleSelected(pendingSelection);
            pendingSelection = -1;
        }
    }

    public void clearSelection() {
        // selectedIndex keeps its value, so a later tap clears that same, already-cleared item.
        styles.get(selectedIndex).selected = false;
        notifyItemChanged(selectedIndex);
    }

    @NonNull
    @Override
    public CoverTextAdapter.StyleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cover_text_view, parent, false);
        return new CoverTextAdapter.StyleViewHolder(root);
    }

    public void setOnStyleSelectedListener(CoverTextAdapter.OnStyleSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnStyleSelectedListener {
        void onStyleSelected(int index);
    }

    public static class CoverStyleItem {
        public int drawableRes;
        public boolean selected;

        public CoverStyleItem(int drawableRes, boolean selected) {
            this.drawableRes = drawableRes;
            this.selected = selected;
        }
    }

    public static class StyleViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        View selectedMark;

        public StyleViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.cover_image_view);
            selectedMark = itemView.findViewById(R.id.cover_selected_view);
        }
    }


}
