/*
 * Runs the combined search tab: the first page comes from searchAll and fills a
 * SearchAllTypeAdapter with club, user, song, topic and recording results, while every later page
 * comes from searchRecording, so later pages carry recordings only. SearchBaseFragment supplies
 * the keyword, the page counter and the loading flag. loadData picks the endpoint from page, and
 * each success handler sets the footer, moves page on when the server reports more, binds the data
 * and clears loading. Failures go to onSearchError, including a response that fails validate().
 * TextFlag events update follow state when the adapter is a SearchUserAdapter.
 */
package com.belraren.mobile.ui.search;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.belraren.mobile.model.search.SearchAllInfo;
import com.belraren.mobile.model.search.SearchVideoInfo;
import com.belraren.mobile.ui.personal.data.TextFlag;
import com.belraren.mobile.ui.search.api.SearchApi;

import app.net.RetrofitClient;
import app.network.download.SchedulerTransformers;
import app.log.StringUtils;
import app.repository.RetryWithDelay;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class SearchAllFragment extends SearchBaseFragment {

    public static SearchAllFragment newInstance() {
        return new SearchAllFragment();
    }

    @Override
    void setupAdapter() {
        adapter = new SearchAllTypeAdapter(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    void loadData(String keyword) {
        // page stays at 1 until a first page reports has_more, so page > 1 marks a load-more; e.g.
        // after page 1 returns has_more, page is 2 and this branch asks searchRecording for page 2
        // with 10 items.
        if (page > 1) {
            RetrofitClient.getRetrofit().create(SearchApi.class)
                    .searchRecording(keyword, page, 10)
                    .retryWhen(new RetryWithDelay())
                    .map(response -> {
                        // retryWhen sits upstream of this map, so a validate() failure is not
                        // retried and goes straight to onError.
                        response.validate();
                        return response.data;
                    })
                    .compose(SchedulerTransformers.observableSchedulers())
                    .subscribe(new SingleObserver<SearchVideoInfo>() {
                        @Override
                        public void onSuccess(SearchVideoInfo searchInfo) {
                            progressDialog.dismiss();
                            // A null body or an empty results list sets footer state 2 and leaves
                            // page and the adapter as they were.
                            if (searchInfo == null || StringUtils.isEmpty(searchInfo.results)) {
                                recyclerView.setLoadFinish(2);
                            } else {
                                setFooterState(searchInfo.has_more);
                                advancePage(searchInfo.has_more);
                                adapter.search(keyword);
                                adapter.bindResult(new SearchBaseAdapter.ValueHolder(searchInfo), false);
                            }
                            // Cleared only after the result is handled, so the load-more listener
                            // cannot start a second request while this one runs.
                            loading = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            // onSearchError also clears loading, so a later load-more can ask for
                            // the same page again.
                            onSearchError();
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }
                    });
        } else {
            // First page, or any query after resetSearch, uses the combined endpoint, also 10
            // items per request.
            RetrofitClient.getRetrofit().create(SearchApi.class)
                    .searchAll(keyword, page, 10)
                    .retryWhen(new RetryWithDelay())
                    .map(response -> {
                        response.validate();
                        return response.data;
                    })
                    .compose(SchedulerTransformers.observableSchedulers())
                    .subscribe(new SingleObserver<SearchAllInfo>() {
                        @Override
                        public void onSuccess(SearchAllInfo searchInfo) {
                            progressDialog.dismiss();
                            // The page counts as empty only when all five lists are empty; one
                            // non-empty list is enough to bind.
                            if (searchInfo == null || !hasAnyResults(searchInfo)) {
                                recyclerView.setLoadFinish(2);
                            } else {
                                setFooterState(searchInfo.has_more);
                                advancePage(searchInfo.has_more);
                                adapter.search(keyword);
                                adapter.bindResult(new SearchBaseAdapter.ValueHolder(searchInfo), false);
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

    /**
     * e.g. no clubs, users, songs or topics but three recordings gives true.
     */
    private boolean hasAnyResults(SearchAllInfo searchInfo) {
        return (!StringUtils.isEmpty(searchInfo.club) ||
                !StringUtils.isEmpty(searchInfo.user) ||
                !StringUtils.isEmpty(searchInfo.song) ||
                !StringUtils.isEmpty(searchInfo.topic) ||
                !StringUtils.isEmpty(searchInfo.recording));
    }

    /**
     * Footer state 0 when more pages exist and 1 on the last page; the other fragments inline the
     * same choice.
     */
    private void setFooterState(boolean hasMore) {
        recyclerView.setLoadFinish(hasMore ? 0 : 1);
    }

    /**
     * e.g. page 1 with has_more moves to 2, so the next loadData takes the searchRecording branch;
     * without has_more page stays put.
     */
    private void advancePage(boolean hasMore) {
        if (hasMore) {
            page++;
        }
    }

    /**
     * Delivered on the main thread because it touches the adapter; the instanceof check skips the
     * call unless the current adapter is a SearchUserAdapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFocusChangedEvent(TextFlag textFlag) {
        if (adapter instanceof SearchUserAdapter) {
            ((SearchUserAdapter)adapter).setFollowed(textFlag.getText(), textFlag.getEnabled());
        }
    }
}
