/*
 * Runs the video search tab as a three-column grid. setupAdapter sizes covers from the screen
 * width, hands a RecyclerImageLoader on the list to the SearchVideoAdapter, and gives the row
 * after the data the full width. loadData pages through searchRecording 10 items at a time. The
 * success handler sets the footer, gives the adapter the keyword and binds the page, moving page
 * on only when has_more is true; errors go to onSearchError.
 */
package com.belraren.mobile.ui.search;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.model.search.SearchVideoInfo;
import com.belraren.mobile.ui.search.api.SearchApi;
import com.belraren.mobile.widgets.recycler.RecyclerImageLoader;

import app.net.RetrofitClient;
import app.network.download.SchedulerTransformers;
import app.log.StringUtils;
import app.repository.RetryWithDelay;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public class SearchVideoFragment extends SearchBaseFragment {

    /**
     * Computed in setupAdapter and passed to the adapter as the cover height.
     */
    private int columnWidth;
    private RecyclerImageLoader recyclerHelper;

    static class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        // one pixel gap to the right of and below each cell
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(0, 0, 1, 1);
        }
    }

    public static SearchVideoFragment newInstance() {
        return new SearchVideoFragment();
    }


    @Override
    void setupAdapter() {
        // Worked example: widthPixels 1080 gives (1080 - 4) / 3.0f ≈ 358.67, times 1.36364 ≈
        // 489.09, cut to 489 by the int cast.
        columnWidth = (int) (((getContext().getResources().getDisplayMetrics().widthPixels - 4) / 3.0f) * 1.36364);
        recyclerHelper = new RecyclerImageLoader(recyclerView);
        adapter = new SearchVideoAdapter(getContext());
        ((SearchVideoAdapter) adapter).setCoverHeight(columnWidth);
        ((SearchVideoAdapter) adapter).setListener(recyclerHelper);
        recyclerView.setAdapter(adapter);
        // Three spans per row; each data item takes one span, so results fill the grid three
        // across.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The position just after the last data item spans all 3 columns; e.g. with 10
                // results, positions 0 to 9 take one column each and position 10 takes a full row.
                return (position == adapter.getDataCount()) ? 3 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration());
    }

    @Override
    void loadData(String keyword) {
        RetrofitClient.getRetrofit().create(SearchApi.class)
                .searchRecording(keyword, page, 10)
                .retryWhen(new RetryWithDelay())
                .map(response -> {
                    // Thrown below retryWhen, so a failed validation is not retried and reaches
                    // onError.
                    response.validate();
                    return response.data;
                })
                .compose(SchedulerTransformers.observableSchedulers())
                .subscribe(new SingleObserver<SearchVideoInfo>() {
                    @Override
                    public void onSuccess(SearchVideoInfo searchVideoInfo) {
                        progressDialog.dismiss();
                        // A null body or empty results sets footer state 2 and binds nothing.
                        if (searchVideoInfo == null || StringUtils.isEmpty(searchVideoInfo.results)) {
                            recyclerView.setLoadFinish(2);
                        } else {
                            recyclerView.setLoadFinish(searchVideoInfo.has_more ? 0 : 1);
                            adapter.search(keyword);
                            // The keyword is set on the adapter first, then the page is bound with
                            // isCache false.
                            adapter.bindResult(new SearchBaseAdapter.ValueHolder(searchVideoInfo), false);
                        }
                        // page moves on only when more results exist, so the next load-more asks
                        // for the following page.
                        if (searchVideoInfo != null && searchVideoInfo.has_more) {
                            page++;
                        }
                        loading = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        onSearchError();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }
                });
    }
}
