/*
 * Loads a category's stories page by page for a WallView. fetchPage, reached through setPageSize
 * or setPage, requests the page in currentPage, hands the converted items to the view and then
 * advances currentPage. setPage cancels any pending page load, resets to the first page and asks
 * the view to scroll to top. refreshItems refetches the first page as new data without touching
 * currentPage, and refresh cancels every subscription in disposables2. Null or empty responses are
 * turned into errors by the null-check functions, and errors only end the view's loading state.
 */
package com.belraren.mobile.ui.club.category.wall;

import androidx.annotation.NonNull;

import com.belraren.mobile.model.club.StoryInfo;
import com.belraren.mobile.model.club.StoryItem;
import com.belraren.mobile.ui.wall.cache.ViewState;
import com.belraren.mobile.ui.wall.delete.WatchTracker;
import com.belraren.mobile.ui.wall.playback.story.Story;
import com.belraren.mobile.ui.wall.playback.story.StoryFactory;
import com.belraren.mobile.ui.wall.view.WallView;

import app.log.StringUtils;
import app.network.download.SchedulerTransformers;
import app.net.observer.SingleGeneralObserver;

import java.util.ArrayList;
import java.util.List;

public class CategoryWallPresenter extends WatchTracker {
    private static final String TAG = "CategoryWallPresenter";
    private static final int FIRST_PAGE = 1;
    /**
     * Every request asks for 20 items. The size argument of setPageSize and setPage does not
     * change this, because it only reaches view.onRefreshState.
     */
    private static final int PAGE_SIZE = 20;
    private final io.reactivex.disposables.CompositeDisposable disposables2 =
            new io.reactivex.disposables.CompositeDisposable();
    private final WallView view;
    private final CategoryStoryRepository repository;
    /**
     * The next page to request. It starts at 1, rises by one after each successful fetchPage, is
     * reset by setPage and is overwritten by setFilter.
     */
    private int currentPage = FIRST_PAGE;
    /**
     * Holds only the latest fetchPage subscription, so setPage can cancel an in-flight load before
     * restarting at page 1.
     */
    private io.reactivex.disposables.Disposable pageLoad;
    private final String categoryId;

    public CategoryWallPresenter(WallView view, String categoryId) {
        this.view = view;
        this.repository = new CategoryStoryRepositoryImpl();
        this.categoryId = categoryId;
    }

    @Override
    public void setPageSize(int size) {
        fetchPage(size, false);
    }

    @Override
    public void refresh() {
        // Disposes all pending requests so their callbacks never reach the view. It does not start
        // a new load. The composite stays usable for later subscriptions.
        disposables2.clear();
    }

    @Override
    public void setFilter(ViewState viewState) {
        if (viewState != null) {
            // The saved position becomes the next page requested. For example, position 3 makes
            // the next fetchPage ask for page 3.
            currentPage = viewState.getPosition();
        }
    }

    @Override
    public void setPage(int size) {
        if (pageLoad != null) {
            pageLoad.dispose();
        }
        // For example, after two successful loads currentPage is 3. This reset makes the reload
        // request page 1 again, with scrollToTop set to true.
        currentPage = FIRST_PAGE;
        fetchPage(size, true);
    }

    @Override
    public int getPageSize() {
        // Returns currentPage, the next page number, not a size.
        return currentPage;
    }

    @Override
    public void refreshItems() {
        // With an empty category id no request is made and the view receives no callback.
        if (StringUtils.isEmpty(categoryId)) {
            return;
        }
        // Always fetches page 1 with 20 items and delivers the result through onNewDataAvailable.
        // It leaves currentPage and pageLoad unchanged.
        repository.getCategoryStories(categoryId, FIRST_PAGE, PAGE_SIZE)
                .compose(SchedulerTransformers.observableSchedulers())
                .map(StoryResponseNullCheckAlt.INSTANCE)
                .subscribe(new SingleGeneralObserver<StoryInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        // Also reached when StoryResponseNullCheckAlt throws for a missing
                        // response or data, so the view only stops its loading state.
                        view.onLoadFinished();
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                        disposables2.add(disposable);
                    }


                    @Override
                    public void handleValue(StoryInfo storyInfo) {
                        List<Story> items = toWallItems(storyInfo);
                        view.onNewDataAvailable(items);
                    }
                });
    }

    private void fetchPage(int page, boolean scrollToTop) {
        // Same guard as refreshItems: with no category id, no request is made and currentPage is
        // not advanced.
        if (StringUtils.isEmpty(categoryId)) {
            return;
        }
        repository.getCategoryStories(categoryId, currentPage, PAGE_SIZE)
                .compose(SchedulerTransformers.observableSchedulers())
                .map(StoryResponseNullCheck.INSTANCE)
                .subscribe(new SingleGeneralObserver<StoryInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        view.onLoadFinished();
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                        disposables2.add(disposable);
                        // Overwritten on every fetch, so only the most recent page load can be
                        // cancelled by setPage.
                        pageLoad = disposable;
                        // Tells the view a load started, passing the caller's size argument, for
                        // example 1 from CategoryWallFragment.onViewCreated.
                        view.onRefreshState(page);
                    }

                    @Override
                    public void handleValue(StoryInfo storyInfo) {
                        List<Story> items = toWallItems(storyInfo);

                        view.onItemsLoaded(
                                items, storyInfo.has_more, scrollToTop);
                        // Advanced only after the items reach the view. A failed load leaves
                        // currentPage unchanged, so the next fetch retries the same page.
                        currentPage++;
                    }
                });
    }

    @NonNull
    private List<Story> toWallItems(StoryInfo storyInfo) {
        List<Story> result = new ArrayList<>();
        List<StoryItem> items = storyInfo.stories;
        if (StringUtils.isEmpty(items)) {
            return result;
        }
        for (StoryItem storyItem : items) {
            if (storyItem == null) {
                continue;
            }
            Story story = StoryFactory.create(storyItem);
            if (story != null) {
                result.add(story);
            }
        }
        return result;
    }
}
