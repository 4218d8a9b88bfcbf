package com.belraren.mobile.ui.video.base;

/**
 * Thrown by VideoViewHolderChecks when a video page's view holder is missing or out of step.
 */
public class VideoViewHolderException extends Exception {
    public VideoViewHolderException(String message) {
        super(message);
    }
}
