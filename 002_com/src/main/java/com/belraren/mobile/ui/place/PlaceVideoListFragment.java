/*
 * Shows one tab of a place's videos in a three-column grid, paging through PlaceApi's
 * fetchPlaceVideosPage with the fragment's topicId and topicType. The base fragment's paging calls
 * loadPage, but page 1 is loaded only through setupAdapter, which PlaceDetailFragment calls once
 * the place detail has arrived. The first page replaces the list and sets the adapter's stick-top
 * info, and later pages are appended.
 */
package com.belraren.mobile.ui.place;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;

import com.belraren.mobile.model.place.PlaceVideoInfo;
import com.belraren.mobile.ui.place.api.PlaceApi;
import com.belraren.mobile.ui.topic.BaseTopicFragment;
import com.belraren.mobile.ui.topic.TopicListAdapter;
import com.belraren.mobile.ui.video.ResponseChecker;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;

import app.net.RetrofitClient;
import app.log.LogUtils;
import app.log.StringUtils;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

/**
 * Fragment for displaying each tab's video list in the place page
 */

public class PlaceVideoListFragment extends BaseTopicFragment {

    /**
     * True only during setupAdapter's own loadPage(1) call, which lets that single call past the
     * first-page guard.
     */
    private boolean refreshing;

    private Single<PlaceVideoInfo> requestPlaceVideos(int page) {
        return RetrofitClient.getRetrofit()
                .create(PlaceApi.class)
                .fetchPlaceVideosPage(topicId, page, topicType)
                .map(t -> {
                    ResponseChecker.checkResponse(t);
                    return t.data;
                });
    }

    private PlaceVideoAdapter getPlaceAdapter() {
        // The cast holds because createAdapter always builds a PlaceVideoAdapter.
        return (PlaceVideoAdapter) adapter;
    }

    //region override super class

    @NonNull
    @Override
    protected TopicListAdapter createAdapter() {
        TopicListAdapter adapter = new PlaceVideoAdapter(getActivity(), pageType, topicType, topicId);
        adapter.attachRecyclerView(recyclerView);
        adapter.setOnTopicClickListener(this);
        return adapter;
    }

    @NonNull
    @Override
    protected GridLayoutManager createLayoutManager() {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // Each row has 3 spans. Ordinary items take 1, while a stick-top row at 0 and the row
            // just after the data take all 3. With a stick-top and getDataCount of 7, position 0
            // fills row one, positions 1 to 6 make two rows, and position 7 is full width.
            @Override
            public int getSpanSize(int position) {
                // the item after the data takes the whole row
                if (position == getPlaceAdapter().getDataCount()) {
                    return 3;
                } else if (position == 0 && getPlaceAdapter().hasStickTop()) {
                    return 3;
                } else {
                    return 1;
                }
            }
        });
        return layoutManager;
    }

    @Override
    protected void loadPage(int page) {
        if (page <= 1 && !refreshing) { // the first page is only loaded by setupAdapter
            hideLoading();
            return;
        }
        requestPlaceVideos(page)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<PlaceVideoInfo>() {
                    @Override
                    public void onSuccess(PlaceVideoInfo ret) {
                        hideLoading();
                        // A null result, or an empty result while nothing is loaded, marks loading
                        // finished with code 2 and leaves the list alone.
                        if (ret == null) {
                            recyclerView.setLoadFinish(2);
                            return;
                        }

                        if (StringUtils.isEmpty(ret.recordings_info) && getPlaceAdapter().getDataCount() <= 0) {
                            // Make sure to check local data, when server has no content
                            recyclerView.setLoadFinish(2);
                            return;
                        }

                        // currentPage, not the page argument, decides whether to replace or
                        // append. It advances after every successful result, including an empty
                        // later page.
                        if (currentPage == 1) {
                            getPlaceAdapter().setTopInfo(ret.has_top, ret.top_static_cover_url, ret.top_dynamic_cover_url);
                            getPlaceAdapter().setVideos(ret.recordings_info);
                        } else {
                            getPlaceAdapter().appendVideos(ret.recordings_info);
                        }
                        currentPage++;
                        // Finish state is 1 when the server reports no more pages, 0 otherwise.
                        recyclerView.setLoadFinish(!ret.has_more ? 1 : 0);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors hide the loader, show a network toast and let ResponseChecker
                        // handle login errors; currentPage is not advanced.
                        hideLoading();
                        LogUtils.logWtf(TAG, e.toString());
                        ToastUtils.showCustomShortRes(R.string.network_error);
                        ResponseChecker.handleLoginError(e);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }
                });
    }

    //endregion

    public void setupAdapter() {
        // Show loading hint first
        showLoading();
        // loadPage checks the flag on entry and subscribes within the call, so resetting the flag
        // right afterwards is enough.
        refreshing = true;
        loadPage(1);
        refreshing = false;
    }

    /** The player goes on with this page's videos through the PlaceVideoSource. */
    @Override
    protected int getLoaderType() {
        return 13;
    }
}
