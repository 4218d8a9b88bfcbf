/*
 * Runs the user search tab. loadData asks searchUser for the current page with 10 items and binds
 * each non-empty page into a SearchUserAdapter after handing it the keyword. The footer follows
 * has_more, page moves on only when has_more is true, and loading is cleared on success or by
 * onSearchError. TextFlag events pass follow changes for a user to the adapter so the rows reflect
 * them.
 */
package com.belraren.mobile.ui.search;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.belraren.mobile.model.search.SearchUserInfo;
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

public class SearchUserFragment extends SearchBaseFragment {

    public static SearchUserFragment newInstance() {
        return new SearchUserFragment();
    }

    @Override
    void setupAdapter() {
        adapter = new SearchUserAdapter(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    void loadData(String keyword) {
        RetrofitClient.getRetrofit().create(SearchApi.class)
                .searchUser(keyword, page, 10)
                .retryWhen(new RetryWithDelay())
                .map(response -> {
                    // Thrown below retryWhen, so a response that fails validation is not retried
                    // and reaches onSearchError.
                    response.validate();
                    return response.data;
                })
                .compose(SchedulerTransformers.observableSchedulers())
                .subscribe(new SingleObserver<SearchUserInfo>() {
                    @Override
                    public void onSuccess(SearchUserInfo searchUserInfo) {
                        progressDialog.dismiss();
                        // A null body or an empty results list sets footer state 2 and binds
                        // nothing.
                        if (searchUserInfo == null || StringUtils.isEmpty(searchUserInfo.results)) {
                            recyclerView.setLoadFinish(2);
                        } else {
                            recyclerView.setLoadFinish(searchUserInfo.has_more ? 0 : 1);
                            adapter.search(keyword);
                            // isCache is false for every network page here.
                            adapter.bindResult(new SearchBaseAdapter.ValueHolder(searchUserInfo), false);
                        }
                        // e.g. a first page with has_more true sets page to 2, which also opens
                        // the load-more listener that requires page > 1.
                        if (searchUserInfo != null && searchUserInfo.has_more) {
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

    /**
     * setupAdapter installs a SearchUserAdapter in this fragment, so the cast holds once the view
     * exists; the flag's text and enabled value go to setFollowed on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFocusChangedEvent(TextFlag textFlag) {
        ((SearchUserAdapter)adapter).setFollowed(textFlag.getText(), textFlag.getEnabled());
    }
}
