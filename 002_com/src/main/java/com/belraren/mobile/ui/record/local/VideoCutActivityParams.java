package com.belraren.mobile.ui.record.local;

import java.io.Serializable;

/** The local video to cut (intent extra "extra_video_cut"): its file and length (ms). */
public class VideoCutActivityParams implements Serializable {
    private final String path;
    private final long duration;

    public VideoCutActivityParams(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getPath() { return path; }
    public long getDuration() { return duration; }
}
