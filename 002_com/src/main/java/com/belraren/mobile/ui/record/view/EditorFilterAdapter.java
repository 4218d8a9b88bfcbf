/*
 * Fills a RecyclerView with either the motion filters or the time filters from
 * EditorFilterFactory, chosen by setFilterType, each row showing a name and an image. Adapter
 * position maps straight to the enum's declaration order. Motion items act as press-and-hold
 * buttons: they animate and report both the down and the release to the listener. Time items act
 * as a single choice: the adapter tracks the selected index, shows that item's selected drawable
 * and ignores presses on it. On release over another time item, it moves the selection, refreshes
 * every row and reports the change.
 */
package com.belraren.mobile.ui.record.view;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.belraren.mobile.ui.record.view.EditorFilterFactory.MOTION_FILTERS;
import com.belraren.mobile.ui.record.view.EditorFilterFactory.TIME_FILTERS;
import com.belraren.shortvideo.R;

import static com.belraren.mobile.ui.record.view.EditorFilterFactory.TYPE_MOTION;
import static com.belraren.mobile.ui.record.view.EditorFilterFactory.TYPE_TIME;

public class EditorFilterAdapter extends RecyclerView.Adapter<EditorFilterAdapter.FilterViewHolder> {
    private Context context;
    /**
     * 0 equals TYPE_MOTION, so the motion list shows until another type is set.
     */
    private int filterType = 0;
    /**
     * Starts at TIME_NONE; only time rows read it.
     */
    private int selectedIndex = TIME_FILTERS.NONE.index;
    private Animation scaleInAnimation;
    private Animation scaleOutAnimation;
    private EditorFilterView.OnFilterTouchListener filterListener;

    public EditorFilterAdapter(Context context) {
        this.context = context;
        scaleInAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_in_animation);
        scaleOutAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_out_animation);
    }


    public void setFilterType(int filterType) {
        // Rebinds only on an actual change, because both the item count and the row contents
        // depend on the type.
        if (this.filterType != filterType) {
            this.filterType = filterType;
            notifyDataSetChanged();
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setFilterListener(EditorFilterView.OnFilterTouchListener filterListener) {
        this.filterListener = filterListener;
    }

    public void resetSelection() {
        selectedIndex = TIME_FILTERS.NONE.index;
        notifyDataSetChanged();
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterViewHolder(LayoutInflater.from(context).inflate(R.layout.item_editor_filter,
                parent, false));
    }

    @Override
    public void onBindViewHolder(final FilterViewHolder holder, int position) {
        // Position indexes values() directly, which is valid because getItemCount returns the
        // length of the same enum.
        int index = 0;
        if (filterType == TYPE_MOTION) {
            int nameRes = MOTION_FILTERS.values()[position].nameId;
            int imageRes = MOTION_FILTERS.values()[position].imageId;
            index = MOTION_FILTERS.values()[position].index;
            // Ids of 0 or below are skipped, leaving whatever the recycled view already shows.
            if (nameRes > 0) {
                holder.nameView.setText(context.getResources().getString(nameRes));
            }
            if (imageRes > 0) {
                holder.imageView.setImageResource(imageRes);
            }

        } else if (filterType == TYPE_TIME) {
            int nameRes = TIME_FILTERS.values()[position].nameId;
            int imageRes = TIME_FILTERS.values()[position].imageId;
            int selectedRes = TIME_FILTERS.values()[position].selectId;
            index = TIME_FILTERS.values()[position].index;

            if (nameRes > 0) {
                holder.nameView.setText(context.getResources().getString(nameRes));
            }
            // 选中态处理
            if (index == selectedIndex) {
                if (selectedRes > 0) {
                    holder.imageView.setImageResource(selectedRes);
                }
            } else if (imageRes > 0) {
                holder.imageView.setImageResource(imageRes);
            }
        }
        // Captured per bind so the listener receives the filter's factory code, not the adapter
        // position.
        final int itemIndex = index;
        // Always returns true so the image keeps receiving the whole gesture.
        holder.imageView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // 动作滤镜按下时做缩放动作
                if (filterType == TYPE_MOTION) {
                    v.startAnimation(scaleOutAnimation);
                } else if (itemIndex == selectedIndex) {
                    // 已选中的滤镜不再响应
                    return true;
                }
                // filterListener is called without a null check, so setFilterListener must run
                // before any item is touched.
                filterListener.onFilterTouch(itemIndex, false);
            } else if (event.getAction() == MotionEvent.ACTION_UP ||
                    event.getAction() == MotionEvent.ACTION_OUTSIDE ||
                    event.getAction() == MotionEvent.ACTION_CANCEL ||
                    event.getAction() == MotionEvent.ACTION_POINTER_UP) {
                if (filterType == TYPE_MOTION) {
                    v.startAnimation(scaleInAnimation);
                } else {
                    if (itemIndex == selectedIndex ||
                            event.getAction() == MotionEvent.ACTION_CANCEL) {
                        // A cancel on an unselected time item skips the release call, so the
                        // listener sees only the down.
                        return true;
                    }
                    selectedIndex = itemIndex;
                    // Posted so the rebind runs after this touch event finishes rather than inside
                    // the touch callback.
                    v.post(() -> notifyItemRangeChanged(0, getItemCount()));
                }
                filterListener.onFilterTouch(itemIndex, true);
            }
            return true;
        });
    }

    @Override
    public int getItemCount() {
        // Any type other than the two known ones gives an empty list.
        if (filterType == TYPE_MOTION) {
            return MOTION_FILTERS.values().length;
        } else if (filterType == TYPE_TIME) {
            return TIME_FILTERS.values().length;
        } else {
            return 0;
        }
    }

    static class FilterViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.filter_image);
            nameView = (TextView) itemView.findViewById(R.id.filter_name);
        }
    }
}
