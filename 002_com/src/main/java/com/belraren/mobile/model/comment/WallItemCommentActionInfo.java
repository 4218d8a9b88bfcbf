/*
 * Base type for wall comment actions. The overloaded newInstance factories pick the video or
 * announcement subclass by argument type, and the protected constructor limits direct creation to
 * subclasses and this package.
 */
package com.belraren.mobile.model.comment;

import com.belraren.mobile.model.video.VideoInfo;

/**
 * Action info for comment in user's wall/profile page.
 */
public abstract class WallItemCommentActionInfo {
    protected WallItemCommentActionInfo() {}

    public static VideoWallItemCommentActionInfo newInstance(VideoInfo videoInfo) {
        return new VideoWallItemCommentActionInfo(videoInfo);
    }

    public static AnnouncementWallItemCommentActionInfo newInstance(AnnouncementWallItemCommentPayload payload) {
        return new AnnouncementWallItemCommentActionInfo(payload);
    }
}
