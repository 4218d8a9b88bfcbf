package com.belraren.mobile.ui.video;

/** EventBus event: a video's state (favourite) changed elsewhere. */
public class VideoInfoUpdateEvent {
    public final String recordingId;
    public final boolean state;

    public VideoInfoUpdateEvent(String recordingId, boolean state) {
        this.recordingId = recordingId;
        this.state = state;
    }
}
