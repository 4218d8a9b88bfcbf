/*
 * Copies the id and counters of a VideoInfo when it is built, so they can be read later without
 * the video. With a null video only the position is kept; isValid is false, the id is null and
 * every count is 0.
 */
package com.belraren.mobile.ui.wall.callback;

import com.belraren.mobile.model.video.MutualInfo;
import com.belraren.mobile.model.video.VideoInfo;

public class VideoSnapshot {
    private boolean valid = false;
    private String recordingId;
    private int commentCount;

    private int likeCount;
    private int position;
    private int rocket;

    public VideoSnapshot(VideoInfo video, int position) {
        if (video != null) {
            valid = true;
            recordingId = video.recording_id;
            // The rocket count is copied whether or not aside is present.
            rocket = video.rocket;
            MutualInfo mutualInfo = video.aside;
            if (mutualInfo != null) {
                // Both counts are cast to int, and a null aside leaves them at 0.
                likeCount = (int) mutualInfo.like_count;
                commentCount = (int) mutualInfo.comment_count;
            }
        }
        this.position = position;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getPosition() {
        return position;
    }

    public int getRocketCount() {
        return rocket;
    }

    public String getRecordingId() {
        return recordingId;
    }

    public boolean isValid() {
        return valid;
    }
}
