package com.belraren.mobile.ui.video;

import com.belraren.mobile.model.video.MentionInfo;

import java.util.List;

/** EventBus event: the description of a video was edited; success tells whether it was saved. */
public class VideoTitleEditEvent {
    public final String videoId;
    public final String title;
    public final List<MentionInfo> mentionList;
    public final boolean success;

    public VideoTitleEditEvent(String videoId, String title, List<MentionInfo> mentionList, boolean success) {
        this.videoId = videoId;
        this.title = title;
        this.mentionList = mentionList;
        this.success = success;
    }
}
