/*
 * Callbacks through which a feed loader hands the screen pages of items, loading-indicator states
 * and load completion.
 */
package com.belraren.mobile.ui.feed.view;

import com.belraren.mobile.ui.wall.playback.story.RecordingStory;

import java.util.List;

public interface FeedView {
    void showFeedItems(List<RecordingStory> recordingStories, boolean needAppend, boolean gotoTop, boolean hasMore);

    void updateLoadState(int state);

    void onLoadComplete();
}
