/*
 * Mutable video-and-index pair, replaced together by update; before the first update the video is
 * null and the index is 0.
 */
package com.belraren.mobile.ui.video.source;

import com.belraren.mobile.model.video.VideoInfo;

public class VideoPosition {
    private VideoInfo video;
    private int index;

    public void update(VideoInfo video, int index) {
        this.video = video;
        this.index = index;
    }

    public VideoInfo getVideo() {
        return video;
    }

    public int getIndex() {
        return index;
    }
}
