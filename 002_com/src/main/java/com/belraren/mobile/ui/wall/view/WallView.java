/*
 * Callbacks that deliver loaded and newly arrived wall items, refresh-state changes and load
 * completion to the screen.
 */
package com.belraren.mobile.ui.wall.view;

import com.belraren.mobile.ui.wall.playback.story.Story;

import java.util.List;

/**
 * Wall view
 */
public interface WallView {

    void onNewDataAvailable(List<Story> items);

    void onItemsLoaded(List<Story> itemList, boolean hasMore, boolean clearOld);

    void onRefreshState(int state);

    void onLoadFinished();
}
