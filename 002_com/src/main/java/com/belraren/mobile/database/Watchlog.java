package com.belraren.mobile.database;

/**
 * One watched recording (VideoPlayerFragment writes one per recording the user has played).
 */
public class Watchlog {
    private String recordingId;
    /**
     * When it was written, epoch milliseconds; the oldest go first when the log is trimmed.
     */
    private long watchedAt;

    public String getRecordingId() {
        return recordingId;
    }

    public void setRecordingId(String recordingId) {
        this.recordingId = recordingId;
    }

    public long getWatchedAt() {
        return watchedAt;
    }

    public void setWatchedAt(long watchedAt) {
        this.watchedAt = watchedAt;
    }
}
