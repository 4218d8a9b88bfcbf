/*
 * Backs a load-more category grid, appending pages through addCategories. The adapter serves as
 * the CategoryClickListener for its view holders, which pass up the tapped item's id and name. It
 * then relays that pair to the OnCategoryClickListener given at construction.
 */
package com.belraren.mobile.ui.club.category.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.model.club.ClubCategoryInfo;
import com.belraren.mobile.widgets.recycler.LoadMoreAdapter;
import com.belraren.mobile.widgets.recycler.holder.FooterViewHolder;
import com.belraren.shortvideo.R;

import app.log.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends LoadMoreAdapter implements CategoryClickListener {
    /**
     * Data rows occupy positions 0 to items.size()-1; getDataCount is public so the fragment's
     * span lookup can find the footer position.
     */
    private List<ClubCategoryInfo.CategoryItem> items = new ArrayList<>();
    private OnCategoryClickListener listener;

    public CategoryAdapter(Context context, OnCategoryClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onLoadingHolderCreated(FooterViewHolder holder) {
        holder.showLoading();
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_category, parent, false);
        return new CategoryViewHolder(view, this);
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    /**
     * Appends without de-duplication and ignores empty input; every row is rebound afterwards.
     */
    public void addCategories(List<ClubCategoryInfo.CategoryItem> categories) {
        if (StringUtils.isEmpty(categories)) return;
        items.addAll(categories);
        notifyDataSetChanged();
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions past the data are skipped, so only data rows are bound.
        if (position < items.size()) {
            CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
            viewHolder.bind(items.get(position));
        }
    }

    /**
     * A null listener makes taps do nothing.
     */
    @Override
    public void onItemClick(String categoryId, String categoryName) {
        if (listener != null) {
            listener.onCategoryClick(categoryId, categoryName);
        }
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView coverView;
        TextView nameView;
        View itemView;
        CategoryClickListener listener;

        CategoryViewHolder(View itemView, CategoryClickListener listener) {
            super(itemView);
            coverView = itemView.findViewById(R.id.image);
            nameView = itemView.findViewById(R.id.name);
            this.itemView = itemView;
            this.listener = listener;
        }

        void bind(ClubCategoryInfo.CategoryItem item) {
            // The click listener is replaced on each bind and captures this item, so a recycled
            // holder reports the category it currently shows.
            itemView.setOnClickListener(view -> {
                if (this.listener != null) {
                    listener.onItemClick(item.categoryId, item.name);
                }
            });
            ImageLoaderHelper.getLoader().displayImage(item.cover, coverView);
            // The name is shown with a "#" prefix, for example "#music" for the name "music".
            String title = String.format("#%s", item.name);
            nameView.setText(title);
        }
    }

    /**
     * Implemented by CategoryFragment to open the tapped category's wall.
     */
    public interface OnCategoryClickListener {
        void onCategoryClick(String id, String name);
    }
}
