/*
 * Loads the club story wall page by page and hands the results to a WallView. Each page request
 * fetches from StoryRepositoryImpl, checks the response with a guard, converts the entries through
 * StoryFactory and reports them to the view. pageIndex advances by one only after a page arrives.
 * setPage cancels the current page load and starts again from FIRST_PAGE, refreshItems fetches
 * page 1 without touching the page counter, and refresh disposes every subscription still held.
 */
package com.belraren.mobile.ui.club.trend;

import androidx.annotation.NonNull;

import app.log.StringUtils;
import app.network.download.SchedulerTransformers;
import app.net.observer.SingleGeneralObserver;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.club.StoryInfo;
import com.belraren.mobile.model.club.StoryItem;
import com.belraren.mobile.ui.wall.cache.ViewState;
import com.belraren.mobile.ui.wall.delete.WatchTracker;
import com.belraren.mobile.ui.wall.playback.story.Story;
import com.belraren.mobile.ui.wall.playback.story.StoryFactory;
import com.belraren.mobile.ui.wall.view.WallView;

import java.util.ArrayList;
import java.util.List;

public class StoryPresenter extends WatchTracker {
    public static final int FIRST_PAGE = 1;
    private static final String TAG = "StoryPresenter";
    private final StoryRepository repository;
    private final WallView view;
    /**
     * Next page to request. It starts at FIRST_PAGE, grows by one per successful page, is reset by
     * setPage and can be overwritten by setFilter.
     */
    private int pageIndex = FIRST_PAGE;
    /**
     * Only the most recent paged request, kept so setPage can cancel it; refreshItems
     * subscriptions are not stored here.
     */
    private io.reactivex.disposables.Disposable pageLoad;
    /**
     * Holds every subscription this presenter opens so refresh can cancel them together; clear
     * leaves the container usable for later requests.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables4 = new io.reactivex.disposables.CompositeDisposable();

    public StoryPresenter(WallView view) {
        this.view = view;
        repository = new StoryRepositoryImpl();
    }

    @Override
    public void setPageSize(int size) {
        // The size argument is not a page size. It is forwarded as the state reported to
        // view.onRefreshState, and the page fetched is pageIndex. With pageIndex 1, setPageSize(1)
        // fetches page 1, and on success pageIndex becomes 2.
        requestPage(size, false);
    }

    @Override
    public void refreshItems() {
        repository.fetchStory(FIRST_PAGE)
                  .compose(SchedulerTransformers.<GeneralResponse<StoryInfo>>observableSchedulers())
                  .map(TrendResponseGuard.INSTANCE)
                  .subscribe(new SingleGeneralObserver<StoryInfo>() {
                      @Override
                      public void onError(Throwable e) {
                          // A null response or null data rejected by TrendResponseGuard ends here
                          // too, so the view hears that loading finished.
                          view.onLoadFinished();
                      }

                      @Override
                      public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                          disposables4.add(disposable);
                      }

                      @Override
                      public void handleValue(StoryInfo storyInfo) {
                          List<Story> items = toWallItems(storyInfo);
                          view.onNewDataAvailable(items);
                      }
                  });
    }

    private void requestPage(final int state, final boolean refresh) {
        repository.fetchStory(pageIndex)
                  .compose(SchedulerTransformers.<GeneralResponse<StoryInfo>>observableSchedulers())
                  .map(StoryResponseGuard.INSTANCE)
                  .subscribe(new SingleGeneralObserver<StoryInfo>() {
                      @Override
                      public void onError(Throwable e) {
                          view.onLoadFinished();
                      }

                      @Override
                      public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                          disposables4.add(disposable);
                          pageLoad = disposable;
                          view.onRefreshState(state);
                      }

                      @Override
                      public void handleValue(StoryInfo wallInfo) {
                          List<Story> items = toWallItems(wallInfo);
                          view.onItemsLoaded(items, wallInfo.has_more, refresh);
                          // Incremented after the view has the items. A failed request leaves
                          // pageIndex unchanged, so the same page is requested on the next call.
                          pageIndex++;
                      }
                  });
    }

    @Override
    public int getPageSize() {
        return pageIndex;
    }

    @NonNull
    private List<Story> toWallItems(StoryInfo wallInfo) {
        List<Story> items = new ArrayList<>();
        List<StoryItem> storyList = wallInfo.stories;
        // A null or empty story list yields an empty result. Null entries, and entries
        // StoryFactory cannot turn into a Story, are skipped, so the output can be shorter than
        // the input.
        if (!StringUtils.isEmpty(storyList)) {
            for (StoryItem item : storyList) {
                if (item != null) {
                    Story wallItem = StoryFactory.create(item);
                    if (wallItem != null) {
                        items.add(wallItem);
                    }
                }
            }
        }
        return items;
    }

    @Override
    public void setPage(int page) {
        // The running page load is disposed first so that its late result cannot advance pageIndex
        // after the reset to FIRST_PAGE.
        if (pageLoad != null) {
            pageLoad.dispose();
        }
        pageIndex = FIRST_PAGE;
        requestPage(page, true);
    }

    @Override
    public void setFilter(ViewState assign) {
        if (assign != null) {
            // Resumes paging from the position stored in a cached ViewState; a null state keeps
            // the current pageIndex.
            pageIndex = assign.getPosition();
        }
    }

    @Override
    public void refresh() {
        disposables4.clear();
    }
}
