/*
 * The combined listener a wall item reports to. It merges the story, more-action and video-action
 * callbacks, and adds video selection, flag changes by position, and pausing, hiding and removing
 * a video.
 */
package com.belraren.mobile.ui.wall.callback;

import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.wall.view.adapter.StoryWallActionListener;

public interface WallItemActionListener extends StoryWallActionListener, MoreActionListener, VideoActionListener {
    void onVideoSelected(VideoInfo videoInfo);

    void onItemFlagChanged(int position, boolean isFlagged);

    void onVideoPaused(VideoInfo videoInfo);

    void onVideoHidden(VideoInfo videoInfo);

    void onVideoRemoved(VideoInfo videoInfo);
}
