package com.belraren.mobile.ui.record.local;

/** A video on the device: its file and length (ms). */
public class LocalVideo {
    public String path;
    public long duration;

    public LocalVideo(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }
}
