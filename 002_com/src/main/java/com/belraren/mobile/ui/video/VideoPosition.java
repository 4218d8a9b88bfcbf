/*
 * Pairs a video with an integer position, both public fields set by the constructor.
 */
package com.belraren.mobile.ui.video;

import com.belraren.mobile.model.video.VideoInfo;

public class VideoPosition {

    public VideoInfo video;
    public int position;

    public VideoPosition(VideoInfo video, int position) {
        this.video = video;
        this.position = position;
    }
}
