package com.belraren.mobile.model.main;

/**
 * A splash ad that opens a video: the home source loads that video first and marks it as the
 * splash video advertisement.
 */
public class SplashVideoAdEvent {
    private String videoId;

    public SplashVideoAdEvent(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }
}
