/*
 * Loads pages of recordings from a FeedSource and pushes them to a FeedView, driven through the
 * methods it overrides from WatchReporter. setPage starts over at page 1 as a refresh, and
 * setPageSize requests whatever page pageIndex holds and appends it. pageIndex moves forward only
 * after a non-null response. The loading flag blocks overlapping requests: it is set in
 * onSubscribe and cleared in doFinally. Each subscription goes into the inherited disposables
 * container, which refresh clears.
 */
package com.belraren.mobile.ui.profile.recordings;

import androidx.annotation.NonNull;

import com.belraren.mobile.model.personal.FeedListData;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.feed.model.FeedSource;
import com.belraren.mobile.ui.feed.view.FeedView;
import com.belraren.mobile.ui.wall.cache.ViewState;
import com.belraren.mobile.ui.wall.delete.WatchReporter;
import com.belraren.mobile.ui.wall.playback.story.RecordingStory;

import app.log.StringUtils;
import app.network.download.SchedulerTransformers;
import app.net.observer.SingleGeneralObserver;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class RecordingListLoader extends WatchReporter {

    /**
     * Keeps a second request from starting while one is in flight. It is written from the Rx
     * callbacks, so it is volatile to let loadPage see the latest value.
     */
    private volatile boolean loading;

    /**
     * 1-based number of the next page to request. It goes up after each delivered page, is reset
     * to 1 by setPage and is overwritten by setFilter.
     */
    private int pageIndex = 1;
    /**
     * Picks the per-type handling in handleValue. Type 1 reads has_followee, type 2 forces
     * has_more to true, and any other value passes the response through unchanged.
     */
    private final int listType;

    private FeedSource repository;
    private FeedView view;

    public RecordingListLoader(FeedView view, FeedSource repository, int listType) {
        this.listType = listType;
        this.disposables = new CompositeDisposable();
        this.view = view;
        this.repository = repository;
    }

    @Override
    public void setPageSize(int page_size) {
        // Loads the next page with isRefresh false, so the view appends the items. The argument
        // only reaches view.updateLoadState; the request itself uses pageIndex.
        this.loadPage(page_size, false);
    }

    @Override
    public int getPageSize() {
        // Returns the next page number that will be requested, not a size.
        return this.pageIndex;
    }

    /**
     * Example: setPage sets pageIndex to 1 and requests page 1. On success pageIndex becomes 2,
     * and a later setPageSize requests page 2 and appends it.
     */
    private synchronized void loadPage(final int page, final boolean isRefresh) {
        if (this.loading) {
            return;
        }

        this.repository.getFeed(pageIndex)
                .compose(SchedulerTransformers.observableSchedulers())
                .doFinally(() -> loading = false)
                .subscribe(new SingleGeneralObserver<FeedListData>() {
                    @Override
                    public void onError(Throwable e) {
                        // Only tells the view that loading ended. pageIndex is unchanged, so the
                        // next call asks for the same page again.
                        view.onLoadComplete();
                    }

                    @Override
                    public void onSubscribe(Disposable b) {
                        disposables.add(b);

                        loading = true;
                        view.updateLoadState(page);
                    }

                    @Override
                    public void handleValue(FeedListData data) {
                        // A null body shows nothing and leaves pageIndex where it was.
                        if (data == null) {
                            return;
                        }

                        List<VideoInfo> recordings = data.recordings;

                        boolean hasFollowed = false;
                        if (listType == 1) {
                            hasFollowed = data.has_followee;
                        } else if (listType == 2) {
                            data.has_more = true;
                        }

                        // A null or empty list becomes an empty list, so the view still gets
                        // has_more and the flags.
                        if (StringUtils.isEmpty(recordings)) {
                            recordings = new ArrayList<>();
                        }

                        List<RecordingStory> items = RecordingListLoader.this.toItems(recordings);

                        pageIndex++;

                        view.showFeedItems(items, data.has_more, isRefresh, hasFollowed);
                    }
                });
    }

    private
    @NonNull
    List<RecordingStory> toItems(List<VideoInfo> recordings) {
        // Null entries are skipped, and the returned list is never null.
        List<RecordingStory> items = new ArrayList<>();
        for (VideoInfo video : recordings) {
            if (video != null) {
                items.add(RecordingStory.fromVideoInfo(video));
            }
        }
        return items;
    }

    @Override
    public void refresh() {
        // clear disposes pending requests and keeps the container usable for later adds. Disposal
        // also fires doFinally, which resets loading.
        CompositeDisposable disposable = this.disposables;
        if (disposable != null) {
            disposable.clear();
        }
    }

    @Override
    public void setFilter(ViewState args) {
        if (args != null) {
            // Restores the page counter from a saved ViewState position. A null argument is
            // ignored.
            this.pageIndex = args.getPosition();
        }
    }

    @Override
    public void setPage(int page_size) {
        // The reset must come before loadPage so that page 1 is requested. isRefresh true tells
        // the view to replace its items.
        this.pageIndex = 1;
        this.loadPage(page_size, true);
    }
}
