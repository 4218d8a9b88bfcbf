/*
 * Holds one video's recording id and small static cover URL, both copied from a VideoInfo by
 * bindVideoInfo; both start null.
 */
package com.belraren.mobile.ui.video.cover;

import com.belraren.mobile.model.video.VideoInfo;

public class VideoCoverInfo {
    public String coverUrl;
    private String recordingId;

    public VideoCoverInfo() {

    }

    public void bindVideoInfo(final VideoInfo videoInfo) {
        // A null info leaves any previously bound values in place.
        if (videoInfo == null) {
            return;
        }
        recordingId = videoInfo.recording_id;
        coverUrl = videoInfo.small_static_cover_url;
    }

    public String getRecordingId() {
        return recordingId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }
}
