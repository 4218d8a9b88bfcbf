/*
 * Runs song searches for one tab. setupAdapter installs a vertical list backed by a
 * SearchMusicAdapter. loadData requests one page of ten songs for the keyword, retries through
 * RetryWithDelay, unwraps the response after validation, and feeds the data into the adapter. The
 * paging state (page, loading) and the progress dialog come from the base fragment and are updated
 * here on success; failures go to onSearchError.
 */
package com.belraren.mobile.ui.search;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.belraren.mobile.model.search.SearchSongInfo;
import com.belraren.mobile.ui.search.api.SearchApi;

import app.repository.RetryWithDelay;
import app.net.RetrofitClient;
import app.network.download.SchedulerTransformers;
import app.log.StringUtils;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public class SearchSongFragment extends SearchBaseFragment {

    public static SearchSongFragment newInstance() {
        return new SearchSongFragment();
    }

    @Override
    void setupAdapter() {
        adapter = new SearchMusicAdapter(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    void loadData(String keyword) {
        RetrofitClient.getRetrofit().create(SearchApi.class)
                .searchSong(keyword, page, 10)
                .retryWhen(new RetryWithDelay())
                .map(response -> {
                    // Any exception thrown by validate() ends the chain in onError instead of
                    // reaching onSuccess.
                    response.validate();
                    return response.data;
                })
                .compose(SchedulerTransformers.observableSchedulers())
                .subscribe(new SingleObserver<SearchSongInfo>() {
                    @Override
                    public void onSubscribe( Disposable d) {
                        // Kept in the fragment's disposables so the request can be disposed
                        // together with them.
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess( SearchSongInfo searchSongInfo) {
                        progressDialog.dismiss();
                        if (searchSongInfo != null && !StringUtils.isEmpty(searchSongInfo.results)) {
                            // Load-finish state: 0 when more pages exist, 1 when this page is the
                            // last one, and 2 when the page came back empty.
                            recyclerView.setLoadFinish(searchSongInfo.has_more ? 0 : 1);
                            // The keyword is set before the results are bound, so rows redrawn by
                            // bindResult's refresh already use it.
                            adapter.search(keyword);
                            // clear=false appends this page to the rows already shown.
                            adapter.bindResult(new SearchBaseAdapter.ValueHolder(searchSongInfo), false);
                        } else {
                            recyclerView.setLoadFinish(2);
                        }
                        if (searchSongInfo != null && searchSongInfo.has_more) {
                            // The page counter only advances when the server reports more, so the
                            // next loadData asks for the following page.
                            page++;
                        }
                        loading = false;
                    }

                    @Override
                    public void onError( Throwable e) {
                        onSearchError();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Frees the adapter's music player when the fragment is destroyed.
            adapter.onEmptyResult();
        }
    }

}
