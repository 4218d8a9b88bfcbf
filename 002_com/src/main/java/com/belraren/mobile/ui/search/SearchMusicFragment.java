/*
 * Runs paged song searches for the music tab of the search screen. setupAdapter puts a
 * SearchMusicAdapter in a vertical list. doSearch asks SearchApi for ten songs on the current page
 * and adds the subscription to the shared disposables. A successful reply dismisses the progress
 * dialog, appends the songs, sets the list's load-finish state and moves page forward only when
 * more songs remain. Errors and failures both go to showLoadError.
 */
package com.belraren.mobile.ui.search;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.belraren.library.http.ApiClient;
import com.belraren.library.http.rx.RxSchedulers;
import com.belraren.library.http.observer.SimpleObserver;
import com.belraren.mobile.model.search.SearchSongInfo;
import com.belraren.mobile.ui.search.api.SearchApi;

import io.reactivex.disposables.Disposable;

public class SearchMusicFragment extends SearchBaseFragment {

    public static SearchMusicFragment newInstance() {
        return new SearchMusicFragment();
    }

    @Override
    void setupAdapter() {
        adapter = new SearchMusicAdapter(getContext());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        resultView.setLayoutManager(linearLayoutManager);
        resultView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is only assigned in setupAdapter, so this check stops onDestroy from failing
        // if that never ran.
        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    void doSearch(final String keyword) {
        ApiClient.getInstance().create(SearchApi.class).searchSong(keyword, page, 10)
                .compose(RxSchedulers.<SearchSongInfo>applySchedulers())
                .subscribe(new SimpleObserver() {
                    @Override
                    public void onSuccess(Object o) {
                        onSongResult((SearchSongInfo) o);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Adding the subscription to the shared disposables lets the pending
                        // request be disposed together with the fragment's other subscriptions.
                        disposables.add(d);
                    }

                    public void onSongResult(SearchSongInfo searchSongInfo) {
                        progressDialog.dismiss();
                        if (searchSongInfo != null && searchSongInfo.results.size() > 0) {
                            // The list's finish state is 0 when the reply says more songs exist
                            // and 1 when this page is the last.
                            resultView.setLoadFinish(searchSongInfo.has_more ? 0 : 1);
                            adapter.setKeyword(keyword);
                            adapter.addResult(new SearchBaseAdapter.SearchResultWrapper(searchSongInfo), false);
                        } else {
                            // State 2 covers both a null reply and an empty results list.
                            resultView.setLoadFinish(2);
                        }
                        // If has_more is false, page is left unchanged, so a later call asks for
                        // the same page number again.
                        if (searchSongInfo != null && searchSongInfo.has_more) {
                            page++;
                        }
                        // Only this success path clears loading; the error and failure callbacks
                        // just call showLoadError.
                        loading = false;
                    }

                    @Override
                    public void onError(Throwable t) {
                        showLoadError();
                    }

                    @Override
                    public void onFailure(String msg) {
                        showLoadError();
                    }
                });
    }


}
