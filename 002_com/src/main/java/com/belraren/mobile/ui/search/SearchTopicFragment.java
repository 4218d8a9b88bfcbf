/*
 * Runs the topic search tab. loadData asks searchTopic for the current page, 10 items at a time,
 * and binds each non-empty page into a SearchTopicAdapter after handing it the keyword. The footer
 * follows has_more, and page moves on only when has_more is true. loading is cleared on success or
 * by onSearchError, so the load-more listener in SearchBaseFragment can fire again.
 */
package com.belraren.mobile.ui.search;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.belraren.mobile.model.search.SearchTopicInfo;
import com.belraren.mobile.ui.search.api.SearchApi;

import app.net.RetrofitClient;
import app.network.download.SchedulerTransformers;
import app.log.StringUtils;
import app.repository.RetryWithDelay;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public class SearchTopicFragment extends SearchBaseFragment {

    public static SearchTopicFragment newInstance() {
        return new SearchTopicFragment();
    }

    @Override
    void setupAdapter() {
        adapter = new SearchTopicAdapter(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    void loadData(String keyword) {
        RetrofitClient.getRetrofit().create(SearchApi.class)
                .searchTopic(keyword, page, 10)
                .retryWhen(new RetryWithDelay())
                .map(response -> {
                    // A validate() failure is thrown below retryWhen, so it is not retried and
                    // ends in onSearchError.
                    response.validate();
                    return response.data;
                })
                .compose(SchedulerTransformers.observableSchedulers())
                .subscribe(new SingleObserver<SearchTopicInfo>() {
                    @Override
                    public void onSuccess(SearchTopicInfo searchTopicInfo) {
                        progressDialog.dismiss();
                        // A null body or empty results sets footer state 2, binds nothing and
                        // leaves earlier topic rows in place.
                        if (searchTopicInfo == null || StringUtils.isEmpty(searchTopicInfo.results)) {
                            recyclerView.setLoadFinish(2);
                        } else {
                            recyclerView.setLoadFinish(searchTopicInfo.has_more ? 0 : 1);
                            // The adapter receives the keyword before the page is bound.
                            adapter.search(keyword);
                            adapter.bindResult(new SearchBaseAdapter.ValueHolder(searchTopicInfo), false);

                        }
                        // page moves on only when more results exist; on the last page it stays at
                        // its current value.
                        if (searchTopicInfo != null && searchTopicInfo.has_more) {
                            page++;
                        }
                        // Cleared last, after the adapter and footer are updated, so a new
                        // load-more cannot overlap this result.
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
