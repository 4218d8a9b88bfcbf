/*
 * Shows tour selections as a single-choice list. setCategories takes a non-empty list, marks item
 * 0 as selected and rebinds every row. Each bound row shows the item's name, hides the divider on
 * the last row and copies the item's selected flag into the view's selected state. Tapping a
 * different row moves the flag from the old index to the new one, refreshes both rows and reports
 * the new item to the listener.
 */
package com.belraren.mobile.ui.video;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.ui.tour.item.TourSelection;
import com.belraren.shortvideo.R;

import app.log.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TemplateCategoryAdapter extends RecyclerView.Adapter<TemplateCategoryAdapter.CategoryViewHolder> {
    List<TourSelection> categories;
    private OnCategorySelectedListener listener;
    /**
     * The index whose flag this adapter last set. It starts at 0 and is reset by setCategories.
     */
    private int selectedPosition = 0;

    public TemplateCategoryAdapter(OnCategorySelectedListener listener) {
        this.listener = listener;
        categories = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        if (categories == null) {
            return;
        }
        TourSelection item = categories.get(position);

        if (item != null) {
            // a null name shows as empty text
            holder.titleView.setText(item.name);

            // Only the last row hides its divider, so rows between items keep a separator.
            if (position == categories.size() - 1) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }

            if (item.selected) {
                holder.itemView.setSelected(true);
            } else {
                holder.itemView.setSelected(false);
            }

            holder.itemView.setOnClickListener(v -> {
                // Tapping the row that is already selected changes nothing and is not reported.
                if (selectedPosition == position) {
                    return;
                }
                categories.get(selectedPosition).selected = false;
                categories.get(position).selected = true;
                // notifyItemChanged only schedules a rebind, and each rebind then reads the
                // updated flags.
                notifyItemChanged(selectedPosition);
                notifyItemChanged(position);
                selectedPosition = position;
                if (listener != null) {
                    listener.onCategorySelected(categories.get(selectedPosition));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template_category_item, parent,
                false);
        return new CategoryViewHolder(layout);
    }

    public void setCategories(List<TourSelection> categories) {
        // A null or empty list is ignored, so the previous list and selection stay.
        if (StringUtils.isNullOrEmpty(categories)) {
            return;
        }
        this.categories = categories;
        // The selection resets to the first item, and flags already set on other items of the new
        // list are left as they are.
        selectedPosition = 0;
        categories.get(0).selected = true;
        notifyDataSetChanged();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        View dividerView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_item_template_category);
            dividerView = itemView.findViewById(R.id.view_divider_item_template_category);
        }
    }

    public interface OnCategorySelectedListener {
        void onCategorySelected(TourSelection categoryInfo);
    }
}
