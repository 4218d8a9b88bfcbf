/*
 * Shows a two-column grid of club categories, loaded 20 per request, and opens a category wall as
 * a child fragment when one is tapped. onCreateView builds the grid and adapter, and
 * onActivityCreated requests the first page. After that the recycler view's load-more callback
 * asks for later pages until hasMore turns false. detailFragment tracks the open wall: it is set
 * on tap, cleared when the child back stack empties, and receives forwarded visibility hints.
 */
package com.belraren.mobile.ui.club.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import com.belraren.mobile.model.club.ClubCategoryInfo;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.club.api.ClubStoryApi;
import com.belraren.mobile.ui.club.category.adapter.CategoryAdapter;
import com.belraren.mobile.ui.club.category.wall.CategoryWallFragment;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.recycler.LoadMoreRecyclerView;
import com.belraren.shortvideo.R;

import app.net.RetrofitClient;
import app.net.observer.SingleGeneralObserver;
import app.network.download.SchedulerTransformers;
import app.util.AnimationHelper;
import app.util.AppAnalytics;

import io.reactivex.disposables.Disposable;

public class CategoryFragment extends BaseFragment implements CategoryAdapter.OnCategoryClickListener {

    private CategoryAdapter adapter;
    private LoadMoreRecyclerView recyclerView;
    /**
     * Starts true and is updated from result.has_more only when a non-empty page arrives; once
     * false, loadCategories returns at once.
     */
    private boolean hasMore = true;
    /**
     * Next page to request; it advances only after a non-empty page has been added.
     */
    private int pageNumber = 1;
    private CategoryWallFragment detailFragment;

    private void initAdapter() {
        adapter = new CategoryAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);
    }

    private void loadCategories() {
        if (!hasMore) return;
        RetrofitClient.getRetrofit()
                .create(ClubStoryApi.class)
                .getCategories(pageNumber, 20)
                .compose(SchedulerTransformers.observableSchedulers())
                .subscribe(new SingleGeneralObserver<ClubCategoryInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showCustomShortRes(R.string.network_exception_try_later);
                        recyclerView.setLoadFinish(3);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void handleValue(ClubCategoryInfo result) {
                        // A null or empty page reports code 2 and leaves pageNumber and hasMore
                        // unchanged. The next load-more therefore asks for the same page again.
                        if (result != null && result.list != null && result.list.size() > 0) {
                            adapter.addCategories(result.list);
                            pageNumber += 1;
                            hasMore = result.has_more;
                            // Code 0 is used while more pages remain, otherwise 1.
                            recyclerView.setLoadFinish(hasMore ? 0 : 1);
                        } else {
                            recyclerView.setLoadFinish(2);
                        }
                    }
                });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView in the fragment lifecycle, so recyclerView and adapter already
        // exist when the first response arrives.
        loadCategories();
        // A child back stack count of 0 means the wall was popped, so the stale reference is
        // dropped and hints are no longer forwarded.
        getChildFragmentManager().addOnBackStackChangedListener(() -> {
            int count = getChildFragmentManager().getBackStackEntryCount();
            if (count == 0) {
                detailFragment = null;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_club_category, container, false);
        initViews(view);
        initAdapter();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Forwards the hint only once the view exists and a wall is open.
        if (isViewCreated() && detailFragment != null) {
            detailFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.category_recycler_view);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        final GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        // With 5 categories, positions 0 to 4 take one span each and position 5 spans both
        // columns.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // the load-more footer takes the whole row
                return position == adapter.getDataCount() ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(manager);
        // The method reference reuses loadCategories, including its hasMore guard.
        recyclerView.setOnLoadMoreListener(this::loadCategories);
    }

    @Override
    public void onCategoryClick(String categoryId, String categoryName) {
        // Returns when AnimationHelper.isDoubleClick reports true, so a quick repeat tap does not
        // push a second wall.
        if (AnimationHelper.isDoubleClick()) return;
        detailFragment = CategoryWallFragment.newInstance(categoryId, categoryName);
        // The wall replaces the container and is added to the back stack, so Back pops it and the
        // listener above clears detailFragment.
        getChildFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_bottom_in,
                        R.anim.slide_bottom_out,
                        R.anim.slide_bottom_in,
                        R.anim.slide_bottom_out)
                .replace(R.id.container, detailFragment)
                .addToBackStack(null)
                .commit();

        // Logs the tapped category id for analytics.
        Bundle bundle = new Bundle();
        bundle.putString("categoryid", categoryId);
        AppAnalytics.logEvent("club_category_item_click", bundle);
    }
}
