/*
 * Wraps a single VideoInfo, exposed as a public, mutable field.
 */
package com.belraren.mobile.ui.video;

import com.belraren.mobile.model.video.VideoInfo;

public class VideoHolder {
    public VideoInfo videoInfo;


    public VideoHolder(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }
}
