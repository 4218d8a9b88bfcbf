package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer's Format: the video track's size and frame rate. */
public final class Format {
    public final int width;
    public final int height;
    public final float frameRate;

    public Format(int width, int height, float frameRate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }
}
