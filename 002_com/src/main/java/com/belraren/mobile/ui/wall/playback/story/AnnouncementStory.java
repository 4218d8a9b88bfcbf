/*
 * Builds a type 2 story from a story item and its club announcement. The id, user, comments, club
 * and on-top data come from the item, while the text and mutual info come from the announcement.
 */
package com.belraren.mobile.ui.wall.playback.story;

import com.belraren.mobile.model.club.ClubAnnouncement;
import com.belraren.mobile.model.club.StoryItem;
import com.belraren.mobile.model.club.StoryOnTopInfo;
import com.belraren.mobile.model.video.FeedCommentInfo;
import com.belraren.mobile.model.video.VideoInfo;

import app.log.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementStory extends StoryDetail {
    public int onTop;
    public StoryOnTopInfo onTopDetail;

    public AnnouncementStory(StoryItem storyItem, ClubAnnouncement dataSet) {
        super(2);

        setStoryId(storyItem.story_id);

        setUser(storyItem.user_info);

        setText(dataSet.text);
        setMutual(dataSet.aside);

        // A missing or empty comment list becomes a new empty list, so getComments() is non-null
        // for these stories.
        final List<FeedCommentInfo> comments = !StringUtils.isEmptyCollection(storyItem.comments)
                ? storyItem.comments : new ArrayList<>();
        setComments(comments);

        setVideo((VideoInfo) null);

        setClub(storyItem.club_info);

        this.onTop = storyItem.on_top;
        this.onTopDetail = storyItem.on_top_detail;
    }
}
