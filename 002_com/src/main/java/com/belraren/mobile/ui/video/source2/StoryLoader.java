/*
 * Base for story sources: a subclass supplies requestStories, and this class runs it on the app's
 * schedulers, turns the stories into videos and passes them to applyVideos. Only stories of type 0
 * with a recording become videos. For REPLACE and APPEND answers, every non-null story also goes
 * to MemoryItemCache under the cache type, and the page state goes to ViewStateStore. The page
 * number advances before the answer is handled, so the saved state already names the next page.
 */
package com.belraren.mobile.ui.video.source2;

import app.net.observer.SingleGeneralObserver;
import app.network.download.SchedulerTransformers;
import app.log.LogUtils;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.club.StoryInfo;
import com.belraren.mobile.model.club.StoryItem;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.video.UpdateVideoSourcePolicy;
import com.belraren.mobile.ui.wall.cache.MemoryItemCache;
import com.belraren.mobile.ui.wall.cache.ViewStateStore;
import com.belraren.mobile.ui.wall.playback.story.StoryFactory;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public abstract class StoryLoader extends VideoLoader {
    /**
     * Slot under which MemoryItemCache and ViewStateStore keep this loader's stories and page
     * state.
     */
    private int cacheType;
    private Disposable pendingRequest;

    /**
     * Replaces the type that VideoLoader's constructor read from the shared source, so the type
     * checks and restoreSource use the subclass's fixed type.
     */
    StoryLoader(int loaderType, int cacheType) {
        this.loaderType = loaderType;
        this.cacheType = cacheType;
    }

    @Override
    public void applyEndState() {
        listener.setLoading(false);
        listener.onMoreChanged(true);
    }

    @Override
    public void load(final UpdateVideoSourcePolicy policy) {
        // Only a REPLACE cancels the last tracked request, so an answer under another policy may
        // still arrive after a newer one.
        if (policy == UpdateVideoSourcePolicy.REPLACE && pendingRequest != null) {
            pendingRequest.dispose();
        }
        requestStories()
                .compose(SchedulerTransformers.observableSchedulers())
                .subscribe(new SingleGeneralObserver<StoryInfo>() {
                    @Override
                    public void onError(Throwable error) {
                        listener.onFailed();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Tracked both as the request a later REPLACE cancels and in the set that
                        // release clears.
                        pendingRequest = d;
                        disposables.add(d);
                    }

                    @Override
                    public void handleValue(StoryInfo value) {
                        // Null goes to applyVideos, which leaves the list alone but still notifies
                        // the listener; then more-loading is turned off.
                        if (value == null || value.stories == null) {
                            applyVideos(null, NO_INDEX, policy, false);
                            listener.onMoreChanged(false);
                            return;
                        }
                        if (value.has_more) {
                            pageNumber++;
                            handleStories(value.stories, NO_INDEX, policy, true);
                        } else {
                            handleStories(value.stories, NO_INDEX, policy, false);
                        }
                    }
                });
    }

    private void handleStories(List<StoryItem> items, int index, UpdateVideoSourcePolicy policy,
                               boolean moreButSame) {
        List<VideoInfo> videos = new ArrayList<>();
        for (StoryItem item : items) {
            if (item == null) {
                continue;
            }
            // Only type 0 items carry a playable recording
            if (item.type == 0 && item.recording != null) {
                videos.add(item.recording);
            }
        }
        // With no playable video the answer is treated as empty and returns before any caching.
        if (app.log.StringUtils.isEmpty(videos)) {
            applyVideos(null, NO_INDEX, policy, false);
            listener.onMoreChanged(false);
            return;
        }
        switch (policy) {
            // REPLACE drops the cached position and falls through, so both REPLACE and APPEND
            // cache the stories and record the page state; other policies skip both.
            case REPLACE:
                MemoryItemCache.getInstance().clearPosition(cacheType);
            case APPEND:
                // Save the related cache container and record more state
                cacheStories(items);
                ViewStateStore.getInstance().updateState(cacheType, this.pageNumber, moreButSame);
            default:
                break;
        }
        // For example, a page repeating two of five loaded videos passes on three. When all of
        // them repeat, the listener is told of an empty answer, more-loading stays as it was, and
        // the cache has already been written.
        if (policy == UpdateVideoSourcePolicy.APPEND) {
            // Exclude the existing videos only when appending
            getSourceList().excludeExisting(videos);
            if (videos.size() == 0) {
                LogUtils.logError("All the response videos already exist in the current list");
                applyVideos(null, NO_INDEX, policy, false);
                return;
            }
        }
        applyVideos(videos, index, policy, moreButSame);
    }

    private void cacheStories(List<StoryItem> items) {
        List views = new ArrayList<>();
        for (StoryItem item : items) {
            if (item == null) {
                continue;
            }
            views.add(StoryFactory.create(item));
        }
        MemoryItemCache.getInstance().putItems(cacheType, views);
    }

    protected abstract Single<GeneralResponse<StoryInfo>> requestStories();
}
