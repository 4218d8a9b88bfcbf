/*
 * Shows category items in a list where tapping a row adds it to or removes it from a selection
 * list limited to two items, and the picker dialog reads that list back through getSelectedItems.
 * setItems and setSelectedItems copy entries into the adapter's own lists and rebind every row.
 * Each bound row checks whether its item is in the selection and marks its label selected when it
 * is.
 */
package com.belraren.mobile.ui.club.create.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.model.club.ClubCategoryInfo;
import com.belraren.shortvideo.R;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    /**
     * A tap on an unselected item when two are already selected does nothing; no earlier choice is
     * swapped out.
     */
    private static final int MAX_SELECTED = 2;
    private List<ClubCategoryInfo.CategoryItem> items = new ArrayList<>();
    private List<ClubCategoryInfo.CategoryItem> selectedItems = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the adapter's live list, not a copy, so later taps change what the caller holds.
     */
    List<ClubCategoryInfo.CategoryItem> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    /**
     * Copies the entries rather than keeping the caller's list; passing null leaves the adapter
     * empty.
     */
    void setItems(List<ClubCategoryInfo.CategoryItem> items) {
        if (this.items != null) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }
    }

    @NotNull
    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_club_category, parent, false);
        return new CategoryViewHolder(itemView);
    }

    /**
     * Copies the entries; a preselected item that never appears among the rows still counts toward
     * the limit of two.
     */
    void setSelectedItems(List<ClubCategoryInfo.CategoryItem> selectedItems) {
        if (this.selectedItems != null) {
            this.selectedItems.clear();
            if (selectedItems != null) {
                this.selectedItems.addAll(selectedItems);
            }
            notifyDataSetChanged();
        }
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        ClubCategoryInfo.CategoryItem item;
        TextView nameView;

        CategoryViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_category);
            itemView.setOnClickListener(v -> {
                if (item != null) {
                    // contains and remove go by CategoryItem.equals, so preselected items match
                    // rows only when equal by that method.
                    if (selectedItems.contains(item)) {
                        selectedItems.remove(item);
                        notifyDataSetChanged();
                    } else if (selectedItems.size() < MAX_SELECTED) {
                        selectedItems.add(item);
                        notifyDataSetChanged();
                    }
                }
            });
        }

        void updateSelectionState() {
            if (item != null) {
                // Marks the label view selected so state-based styling can show the choice.
                nameView.setSelected(selectedItems.contains(item));
            }
        }

        void bind(ClubCategoryInfo.CategoryItem categoryItem) {
            // The item must be stored first, because updateSelectionState reads the field.
            this.item = categoryItem;
            nameView.setText(item.name);
            updateSelectionState();
        }
    }
}
