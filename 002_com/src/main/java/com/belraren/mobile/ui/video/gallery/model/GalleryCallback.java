/*
 * Declares the callbacks a video gallery uses to report scroll position, attached children and
 * listeners, list state changes, and each page of loaded data.
 */
package com.belraren.mobile.ui.video.gallery.model;

import com.belraren.mobile.model.video.VideoListState;

public interface GalleryCallback {
    void onPositionChanged(int curr, int top, int bottom);

    void onChildAttached(int position, int count, GalleryCallback listener);

    void onListenerAttached(GalleryCallback listener);

    void onListStateChanged(VideoListState state);

    void onDataLoaded(GalleryData data, int lastPage, boolean hasMore, boolean refresh);
}
