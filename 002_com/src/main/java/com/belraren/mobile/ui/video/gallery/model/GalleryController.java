/*
 * Fetches gallery video lists through GalleryLoader, keeps each result in a VideoListCache and
 * pushes VideoListState objects to listeners. load either replays a cached state or calls
 * fetchPage. fetchPage's Rx chain loads on the io scheduler and caches the state, then on the main
 * thread passes it to dispatchState, along with placeholder states for the start of a fetch and
 * for an error. dispatchState hands each state to the reset, main and first listeners and to one
 * listener registered per type and key.
 */
package com.belraren.mobile.ui.video.gallery.model;

import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.model.video.VideoListState;
import com.belraren.mobile.ui.video.ResponseChecker;
import com.belraren.mobile.ui.video.VideoListCache;

import app.log.LogUtils;

import io.reactivex.SingleObserver;

import java.util.HashMap;
import java.util.List;

public class GalleryController {

    public static final String TAG = "GalleryController";

    public interface Callback {
        void onVideosReady(boolean active, List<VideoInfo> videos, int index);
    }

    private Callback callback;
    private GalleryCallback mainListener;
    private GalleryCallback resetListener;
    private GalleryCallback firstListener;

    private VideoListCache stateCache;
    private int currentIndex;
    /**
     * Counts successful fetches across every key; only the result seen while it is 0 is marked
     * first sent, so at most one per controller gets that mark.
     */
    private int sentCount = 0;

    /**
     * Keyed by VideoListCache.toKey(type, key); registering the same pair again replaces the
     * earlier listener.
     */
    private HashMap<Integer, GalleryCallback> listeners;
    private io.reactivex.disposables.CompositeDisposable disposables;

    public GalleryController() {
        sentCount = 0;
        currentIndex = 0;
        stateCache = new VideoListCache();
        listeners = new HashMap<>();
        disposables = new io.reactivex.disposables.CompositeDisposable();
    }

    public void setMainListener(GalleryCallback listener) {
        this.mainListener = listener;
    }

    public void setResetListener(GalleryCallback listener) {
        this.resetListener = listener;
    }

    public void load(GalleryData data, int key, boolean force, boolean hardReload) {

        // Example: after a load for key 1, load(data, CATEGORY_USE_CACHE, true, false) runs
        // load(data, 1, true, false), but only if the cache reports key 1 as loaded; otherwise
        // nothing happens.
        if (key == GalleryData.CATEGORY_USE_CACHE) {
            if(stateCache.isLoaded(currentIndex))
                reloadCurrent(data, force);
            return;
        }

        // Assigned only past the USE_CACHE return, so currentIndex is never -1 and the call from
        // reloadCurrent cannot recurse back into that branch.
        currentIndex = key;

        if (force) {
            fetchPage(data, key, stateCache.getPage(key),false, false, true, hardReload);
        } else {
            // A cached state is replayed with no request; the main and reset listeners hear of it
            // only on a hard reload, while the registered listener always does.
            if (stateCache.hasState(data.getType(), key)) {
                VideoListState state = stateCache.getState(data.getType(), key);

                state.setIndexNotAssigned();

                // Recording templates are cached under the default category
                int cacheKey;
                // With this key choice, a template listener registered under CATEGORY_DEFAULT
                // receives states for every template category.
                if(data.getType() == GalleryData.TYPE_RECORDING_TEMPLATE) {
                    cacheKey = VideoListCache.toKey(data.getType(), GalleryData.CATEGORY_DEFAULT);
                }else{
                    cacheKey = VideoListCache.toKey(data.getType(), key);
                }

                GalleryCallback listener = listeners.get(cacheKey);


                if (hardReload) {
                    state.setIndex(0);
                    if (resetListener != null) {
                        state.setShouldResetPosition();
                        state.setCategory(key);
                        resetListener.onListStateChanged(state);
                    }
                    if (mainListener != null)
                        mainListener.onListStateChanged(state);
                }

                if (listener != null)
                    listener.onListStateChanged(state);
            } else {
                fetchPage(data, key, stateCache.getPage(key),false, false, false, hardReload);
            }
        }
    }

    private void reloadCurrent(GalleryData data, boolean force) {
        load(data, currentIndex, force, false);
    }

    /**
     * Reports a VideoListState(0) on subscribe, then either the loaded state or a
     * VideoListState(-1). The caller's hardReload arrives as isResetNeeded and reaches
     * dispatchState as its isHardReload argument.
     */
    private void fetchPage(GalleryData data, int key, int page, boolean waiting, boolean isHardReload, boolean isForced, boolean isResetNeeded) {
        GalleryLoader.loadGallery(data, key, page)
                .map(state -> {
                    // Runs off the main thread, before observeOn; the chain passes on what
                    // getState returns after the put.
                    stateCache.putState(data.getType(), key, state);
                    return stateCache.getState(data.getType(), key);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<VideoListState>() {
                    // On failure the page and loaded flag stay as they were, so the next fetch for
                    // this key asks for the same page again.
                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logWtf(TAG, "onError e=" + e.toString());
                        dispatchState(data.getType(), key, new VideoListState(-1), isForced, isResetNeeded);
                        ResponseChecker.handleLoginError(e);
                    }

                    @Override
                    public void onSuccess(VideoListState state) {
                        stateCache.setLoaded(key, state.hasNextPage());
                        // Page and loaded flag are kept per key alone, while states are kept per
                        // type and key; example: fetching page 1 stores 2 as the next page for
                        // this key.
                        stateCache.setPage(key, page + 1);

                        // Only the first success keeps its index assignment, and a forced result
                        // loses it even when it is the first.
                        if (sentCount == 0) {
                            state.setFirstSent(true);
                        } else {
                            state.setFirstSent(false);
                            state.setIndexNotAssigned();
                        }

                        if (isForced)
                            state.setIndexNotAssigned();

                        sentCount++;

                        dispatchState(data.getType(), key, state, isForced, isResetNeeded);
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                        // onSubscribe runs synchronously when the chain is subscribed, before the
                        // request is scheduled, so listeners always get VideoListState(0) ahead of
                        // the result.
                        if(disposables != null)
                            disposables.add(disposable);
                        dispatchState(data.getType(), key, new VideoListState(0), isForced, isResetNeeded);
                    }
                });
    }

    /**
     * The main listener gets a state only when it is first sent, forced or a hard reload. The
     * first listener gets it only when it is first sent, and the registered listener every time.
     * Calls go reset, main, first, then registered.
     */
    private void dispatchState(int type, int key, VideoListState state, boolean isForced, boolean isHardReload) {
        if (state.isFirstSent() || isForced || isHardReload) {
            if (isHardReload) {
                state.setIndex(0);
                if (resetListener != null) {
                    state.setShouldResetPosition();
                    state.setCategory(key);
                    resetListener.onListStateChanged(state);
                }
                if (mainListener != null)
                    mainListener.onListStateChanged(state);
            } else {
                if (mainListener != null)
                    mainListener.onListStateChanged(state);
            }
        }

        if(state.isFirstSent() && firstListener != null)
            firstListener.onListStateChanged(state);

        // Recording templates are cached under the default category
        int cacheKey;
        if(type == GalleryData.TYPE_RECORDING_TEMPLATE) {
            cacheKey = VideoListCache.toKey(type, GalleryData.CATEGORY_DEFAULT);
        }else{
            cacheKey = VideoListCache.toKey(type, key);
        }

        GalleryCallback listener = listeners.get(cacheKey);
        if (listener != null) {
            listener.onListStateChanged(state);
        }
    }

    public void registerListener(int type, int key, GalleryCallback listener) {
        int cacheKey = VideoListCache.toKey(type, key);
        listeners.put(cacheKey, listener);
    }

    public void notifyVideos(int type, int key, int index) {
        VideoListState state = stateCache.getState(type, key);
        if (state == null)
            return;

        List<VideoInfo> videoInfoList = state.getVideoItems();
        // Read before setCurrentKey, so it says whether this pair was already current; a missing
        // state above returns without calling back.
        boolean isCurrent = stateCache.isCurrent(type, key);
        if (callback != null)
            callback.onVideosReady(isCurrent, videoInfoList, index);

        stateCache.setCurrentKey(type, key);
    }

    public void setCallback(Callback cb) {
        this.callback = cb;
    }

    /**
     * clear cancels running fetches, so they dispatch nothing more, and leaves the set usable for
     * later loads.
     */
    public void dispose(){
        if(disposables != null)
            disposables.clear();
    }

    public void setFirstListener(GalleryCallback listener) {
        this.firstListener = listener;
    }
}
