/*
 * Lists the cached video categories as a two-column grid of text cells and opens a category's feed
 * on top of that grid. Each resume reparses the cached JSON into the items list, and the adapter
 * reads that list. A tap adds a feed fragment, through the child fragment manager, into the same
 * container that holds the grid. The container view is made in onCreateView and must exist before
 * onResume touches it.
 */
package com.belraren.mobile.ui.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.belraren.mobile.ui.BaseFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.belraren.mobile.model.category.CategoryInfo;
import com.belraren.mobile.ui.feed.model.CategoryFeedInfo;
import com.belraren.mobile.ui.feed.view.FeedFragment;

import java.util.ArrayList;
import java.util.List;

import app.pref.CommonPrefs;
import app.repository.CategoryRepository;

/**
 * Page 0 of the home pager: the video categories that MainActivity fetched and cached under
 * CategoryRepository.CATEGORY_KEY. Tapping one opens that category's feed over the menu.
 */
public class CategoryMenuFragment extends BaseFragment {
    /**
     * Shared by onResume, which refills it, and the adapter, which reads it. It is cleared first
     * on every resume so that repeated resumes never add duplicate rows.
     */
    private final List<CategoryInfo.CategoryItem> items = new ArrayList<>();
    private FrameLayout root;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The generated id lets openCategory use this container as the target of a child fragment
        // transaction.
        root = new FrameLayout(inflater.getContext());
        root.setId(View.generateViewId());
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new GridLayoutManager(inflater.getContext(), 2));
        list.setAdapter(new CategoryAdapter());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The density factor turns 64dp into pixels: at density 2.0 that is 128 px, and the cast
        // truncates any fraction.
        params.topMargin = (int) (64 * inflater.getContext().getResources().getDisplayMetrics().density); // below Home's tabs
        root.addView(list, params);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        items.clear();
        // A missing cache or an empty string leaves info null, so the grid shows no rows.
        String cached = CommonPrefs.getInstance().getString(CategoryRepository.CATEGORY_KEY, "");
        CategoryInfo info = cached == null || cached.isEmpty() ? null : JSON.parseObject(cached, CategoryInfo.class);
        if (info != null && info.options != null) {
            items.addAll(info.options);
        }
        // The grid is added first, so it stays at child 0. Feed fragments added later get higher
        // child indices.
        RecyclerView list = (RecyclerView) root.getChildAt(0);
        list.getAdapter().notifyDataSetChanged();
    }

    private void openCategory(CategoryInfo.CategoryItem item) {
        // The feed is added on top of the grid rather than replacing it. The transaction is
        // recorded on the child back stack, so popping it shows the grid again, still in place.
        getChildFragmentManager().beginTransaction()
                .add(root.getId(), FeedFragment.newInstance(new CategoryFeedInfo(item.category_id, item.display_name)))
                .addToBackStack(null)
                .commit();
    }

    /**
     * Binds each category's display name to a padded white TextView. Each cell's view holder is an
     * anonymous holder with no fields of its own.
     */
    private final class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView text = new TextView(parent.getContext());
            // Turns 16dp into pixels: at density 3.0 this gives 48 px of padding on each side.
            int pad = (int) (16 * parent.getResources().getDisplayMetrics().density);
            text.setPadding(pad, pad, pad, pad);
            text.setTextColor(0xFFFFFFFF); // on the dark home page
            return new RecyclerView.ViewHolder(text) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            CategoryInfo.CategoryItem item = items.get(position);
            ((TextView) holder.itemView).setText(item.display_name);
            // The listener is set again on every bind, so a recycled cell opens the item it now
            // shows, not the item it held before.
            holder.itemView.setOnClickListener(v -> openCategory(item));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
