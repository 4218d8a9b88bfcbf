/*
 * Detail-screen parameters for an announcement comment. They add the story id and keep their own
 * copy of the club id.
 */
package com.belraren.mobile.ui.comment;

public class ClubAnnouncementCommentDetailParams extends CommentDetailParams {
    private static final long serialVersionUID = -4147080076843937710L;
    private String mClubId;
    private String mStoryId;

    public ClubAnnouncementCommentDetailParams(String clubId, String storyId, int clubRole,
            String comment) {
        // The cover URL passed up is null here, and clubRole becomes the base class's comment
        // source type.
        super(comment, null, clubRole, clubId);
        mClubId = clubId;
        mStoryId = storyId;
    }

    @Override
    public String getClubId() {
        return mClubId;
    }

    public String getStoryId() {
        return mStoryId;
    }
}
