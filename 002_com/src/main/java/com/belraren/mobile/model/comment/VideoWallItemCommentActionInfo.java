package com.belraren.mobile.model.comment;

import com.belraren.mobile.model.video.VideoInfo;

/**
 * Comment action info for video on user's wall.
 */
public class VideoWallItemCommentActionInfo extends WallItemCommentActionInfo {
    private VideoInfo mVideoInfo;

    /**
     * Package-private; build instances through WallItemCommentActionInfo.newInstance(VideoInfo).
     */
    VideoWallItemCommentActionInfo(VideoInfo videoInfo) {
        mVideoInfo = videoInfo;
    }

    public VideoInfo getVideoInfo() {
        return mVideoInfo;
    }
}
