package com.belraren.mobile.ui.video;

import com.belraren.mobile.model.video.VideoInfo;

/** EventBus event: a video to put right after the one playing on the home page. */
public class InsertVideoEvent {
    public final VideoInfo video;

    public InsertVideoEvent(VideoInfo video) {
        this.video = video;
    }
}
