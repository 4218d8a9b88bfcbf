/*
 * Holds the fields shared by announcement and recording stories, using plain setters and getters
 * with no checks. A fresh instance has every field null; comments are non-null only when set
 * through the story builders.
 */
package com.belraren.mobile.ui.wall.playback.story;

import com.belraren.mobile.model.club.ClubInfo;
import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.model.video.FeedCommentInfo;
import com.belraren.mobile.model.video.MutualInfo;
import com.belraren.mobile.model.video.VideoInfo;

import java.util.List;

public class StoryDetail extends Story {

    private String storyId;

    private UserInfo user;

    private MutualInfo mutual;

    private String text;

    private List<FeedCommentInfo> comments;

    /**
     * Recording stories set this to the recording, and announcements set it to null.
     */
    @Deprecated
    private VideoInfo video;

    private ClubInfo club;

    public StoryDetail(int type) {
        super(type);
    }

    public void setUser(UserInfo user) { this.user = user; }

    public void setStoryId(String storyId) { this.storyId = storyId; }

    public void setMutual(MutualInfo mutual) { this.mutual = mutual; }

    public void setText(String text) { this.text = text; }

    /**
     * Stores the list as given, so later changes to that list show through getComments().
     */
    public void setComments(List<FeedCommentInfo> comments) { this.comments = comments; }

    @Deprecated
    public void setVideo(VideoInfo video) { this.video = video; }

    public void setClub(ClubInfo club) { this.club = club; }

    public String getStoryId() { return storyId; }

    public UserInfo getUser() { return user; }

    public String getText() { return text; }

    public MutualInfo getMutual() { return mutual; }

    public ClubInfo getClub() { return club; }

    public List<FeedCommentInfo> getComments() { return comments; }

    @Deprecated
    public VideoInfo getVideo() { return video; }


}
