package com.belraren.mobile.ui.video;

/** EventBus event: a video was added to or taken out of a collection. */
public class VideoCollectEvent {
    public final String videoId;
    public final boolean collected;

    public VideoCollectEvent(String videoId, boolean collected) {
        this.videoId = videoId;
        this.collected = collected;
    }
}
