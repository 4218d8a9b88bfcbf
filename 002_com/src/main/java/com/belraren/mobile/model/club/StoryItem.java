/*
 * One club feed entry: story id, content type, recording, author, club, comments, pin state and
 * announcement.
 */
package com.belraren.mobile.model.club;

import com.alibaba.fastjson.annotation.JSONField;
import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.model.video.FeedCommentInfo;
import com.belraren.mobile.model.video.VideoInfo;

import java.util.List;

public class StoryItem {

    public String story_id;

    /**
     * 内容类型
     * <p>
     * 0 视频
     * 1 图片
     * 2 纯文本
     */
    @JSONField(name = "content_type")
    public int type;

    public VideoInfo recording;
    public UserInfo user_info;
    public ClubInfo club_info;
    public List<FeedCommentInfo> comments;

    /**
     * 是否置顶
     */
    public int on_top;
    /**
     * For a pinned story, gives the id, avatar and nick name of the operator who pinned it.
     */
    public StoryOnTopInfo on_top_detail;

    public ClubAnnouncement announcement;
}
