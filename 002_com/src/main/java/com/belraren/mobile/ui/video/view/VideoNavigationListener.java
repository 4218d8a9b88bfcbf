/*
 * A single callback to move to a video at a position, with the gesture state to reach.
 */
package com.belraren.mobile.ui.video.view;

import com.belraren.mobile.model.video.VideoInfo;

public interface VideoNavigationListener {
    void onVideoNavigate(int pos, VideoInfo videoInfo, GestureState targetState);
}
