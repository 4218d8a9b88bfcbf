/*
 * Immutable holder of the story, user, club and announcement text used when commenting on an
 * announcement. Values are set once in the constructor and only read afterwards.
 */
package com.belraren.mobile.model.comment;

/**
 * Comment payload for announcement on user's wall.
 */
public class AnnouncementWallItemCommentPayload {

    private String mClubId;
    private String mStoryId;
    private String mUserId;
    private String mAnnouncement;

    /**
     * The parameters run story, user, club, announcement, which differs from the field order, so
     * callers must pass the club id third.
     */
    public AnnouncementWallItemCommentPayload(
            String storyId,
            String userId,
            String clubId,
            String announcement
    ) {
        mClubId = clubId;
        mStoryId = storyId;
        mUserId = userId;
        mAnnouncement = announcement;
    }

    public String getAnnouncement() {
        return mAnnouncement;
    }

    public String getClubId() {
        return mClubId;
    }

    public String getStoryId() {
        return mStoryId;
    }

    public String getUserId() {
        return mUserId;
    }
}
