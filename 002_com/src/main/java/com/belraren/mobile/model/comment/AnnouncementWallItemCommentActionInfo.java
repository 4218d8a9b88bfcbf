/*
 * Wraps an announcement comment payload as a wall comment action. Instances come from the
 * package-private constructor, reached through the base class factory.
 */
package com.belraren.mobile.model.comment;

/**
 * Comment action info for announcement on user's wall.
 */
public class AnnouncementWallItemCommentActionInfo extends WallItemCommentActionInfo {
    private AnnouncementWallItemCommentPayload mPayload;

    AnnouncementWallItemCommentActionInfo(AnnouncementWallItemCommentPayload payload) {
        mPayload = payload;
    }

    public AnnouncementWallItemCommentPayload getPayload() {
        return mPayload;
    }
}
