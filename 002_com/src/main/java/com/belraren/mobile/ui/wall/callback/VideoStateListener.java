/*
 * Callbacks for playing a video, like and favourite toggles keyed by recording id, and a destroy
 * hook.
 */
package com.belraren.mobile.ui.wall.callback;

import com.belraren.mobile.model.video.VideoInfo;

public interface VideoStateListener {
    void onVideoPlay(VideoInfo video);
    void onVideoLike(String recordingId,boolean isLike);

    void onVideoFavor(String recordingId,boolean isFavor);

    void destroy();
}
