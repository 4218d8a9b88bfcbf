/*
 * Runs the club search tab. loadData asks searchClub for the current page with 10 items. The
 * success handler sets the footer, gives the SearchClubAdapter the keyword and appends the page
 * through bindResult. page moves on only when has_more is true, and loading is cleared on success
 * or by onSearchError, which lets the next load-more through.
 */
package com.belraren.mobile.ui.search;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.belraren.mobile.model.search.SearchClubInfo;
import com.belraren.mobile.ui.search.api.SearchApi;

import app.net.RetrofitClient;
import app.network.download.SchedulerTransformers;
import app.log.StringUtils;
import app.repository.RetryWithDelay;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public class SearchClubFragment extends SearchBaseFragment {

    public static SearchClubFragment newInstance() {
        return new SearchClubFragment();
    }


    @Override
    void setupAdapter() {
        adapter = new SearchClubAdapter(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    void loadData(String keyword) {
        RetrofitClient.getRetrofit().create(SearchApi.class)
                .searchClub(keyword, page, 10)
                .retryWhen(new RetryWithDelay())
                .map(response -> {
                    // Runs below retryWhen, so a validate() failure is not retried and reaches
                    // onError.
                    response.validate();
                    return response.data;
                })
                .compose(SchedulerTransformers.observableSchedulers())
                .subscribe(new SingleObserver<SearchClubInfo>() {
                    @Override
                    public void onSuccess(SearchClubInfo searchClubInfo) {
                        progressDialog.dismiss();
                        // A null body or empty results sets footer state 2 and binds nothing, so
                        // rows from earlier pages stay in the list.
                        if (searchClubInfo == null || StringUtils.isEmpty(searchClubInfo.results)) {
                            recyclerView.setLoadFinish(2);
                        } else {
                            recyclerView.setLoadFinish(searchClubInfo.has_more ? 0 : 1);
                            // SearchClubAdapter lower-cases and keeps the keyword and hands it to
                            // each ClubViewHolder on bind.
                            adapter.search(keyword);
                            // isCache false makes SearchClubAdapter append to its list; earlier
                            // pages stay until resetSearch calls onSearchStarted.
                            adapter.bindResult(new SearchBaseAdapter.ValueHolder(searchClubInfo), false);
                        }
                        // Checked apart from the branch above with its own null guard; e.g. page 1
                        // with has_more true makes the next load-more request page 2.
                        if (searchClubInfo != null && searchClubInfo.has_more) {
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
