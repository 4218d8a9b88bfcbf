/*
 * Turns a VideoInfo, or a type 0 StoryItem, into a story that keeps the recording and its rocket
 * count. It maps text, mutual info and comments the same way the other story builders do. Both
 * factories return null instead of throwing when the input cannot be used.
 */
package com.belraren.mobile.ui.wall.playback.story;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.belraren.mobile.model.club.StoryItem;
import com.belraren.mobile.model.club.StoryOnTopInfo;
import com.belraren.mobile.model.video.FeedCommentInfo;
import com.belraren.mobile.model.video.VideoInfo;

import app.log.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RecordingStory extends StoryDetail {

    private int rocket;

    private int onTop;

    private VideoInfo recording;

    private StoryOnTopInfo onTopDetail;

    /**
     * Fills only the fields found on the video itself; club, on-top flag and on-top detail keep
     * their defaults of null and 0.
     */
    public static RecordingStory fromVideoInfo(VideoInfo recording) {
        if (recording == null) {
            return null;
        }

        // The concrete class is VideoCardItem here and VideoAdItem in fromStoryItem.
        VideoCardItem story = new VideoCardItem(recording);

        story.setStoryId(recording.recording_id);

        story.setUser(recording.recording_author);

        story.setText(recording.description);

        story.setMutual(recording.aside);

        final List<FeedCommentInfo> comments = !StringUtils.isEmptyCollection(recording.comments)
                ? recording.comments : new ArrayList<>();
        story.setComments(comments);

        story.setVideo(recording);

        return story;
    }

    public static RecordingStory fromStoryItem(StoryItem storyItem) {
        // Any type other than 0, or a missing recording, yields null; StoryFactory relies on this
        // for its type 0 case.
        if (storyItem == null || storyItem.type != 0
                || storyItem.recording == null) {
            return null;
        }

        VideoInfo recording = storyItem.recording;

        RecordingStory story = new VideoAdItem(recording);

        // The story id comes from the item rather than the recording's id, and the comments come
        // from the item rather than the recording.
        story.setStoryId(storyItem.story_id);

        story.setUser(storyItem.user_info);

        story.setText(recording.description);

        story.setMutual(recording.aside);

        final List<FeedCommentInfo> comments = !StringUtils.isEmptyCollection(storyItem.comments)
                ? storyItem.comments : new ArrayList<>();
        story.setComments(comments);

        story.setVideo(recording);

        story.setClub(storyItem.club_info);

        story.setOnTop(storyItem.on_top);
        story.setOnTopDetail(storyItem.on_top_detail);

        return story;
    }

    @VisibleForTesting
    public static RecordingStory fromVideoCompat(VideoInfo video) {
        return fromVideoInfo(video);
    }

    public RecordingStory(int type, @NonNull VideoInfo recording) {
        super(type);
        this.recording = recording;
        // The rocket count is copied once here, so later changes to the recording's rocket field
        // are not seen by getRocket().
        this.rocket = recording.rocket;
    }

    private void setOnTop(int onTop) {
        this.onTop = onTop;
    }

    private void setOnTopDetail(StoryOnTopInfo info) {
        this.onTopDetail = info;
    }

    public StoryOnTopInfo getOnTopDetail() { return onTopDetail; }
    public int getOnTop() { return onTop; }
    public int getRocket() { return rocket; }
    public VideoInfo getRecording() { return recording; }
}
