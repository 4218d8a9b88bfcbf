/*
 * Announcement edit params: the inherited club id, plus the story id and the announcement text.
 */
package com.belraren.mobile.model.club;

public class EditClubAnnouncementActivityParams extends ClubAnnouncementActivityParams {

    private static final long serialVersionUID = -8776263621857429310L;
    private String mStoryId;
    private String mAnnouncement;

    /**
     * Passes the club id up and then stores the story id and text. Nothing else sets these fields,
     * since they have getters but no setters.
     */
    public EditClubAnnouncementActivityParams(String clubId, String storyId, String announcement) {
        super(clubId);
        mStoryId = storyId;
        mAnnouncement = announcement;
    }

    public String getAnnouncement() {
        return mAnnouncement;
    }

    public String getStoryId() {
        return mStoryId;
    }
}
