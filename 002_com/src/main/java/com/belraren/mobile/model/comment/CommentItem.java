/*
 * Models one comment with its author, reply thread, fold and rocket flags, plus client-side
 * display fields such as the spanned text and highlight flags. It nests itself through
 * reply_comment and reply_list, and toFeedCommentInfo copies a subset into the feed model.
 */
package com.belraren.mobile.model.comment;

import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.model.video.FeedCommentInfo;
import com.belraren.mobile.model.video.MentionInfo;

import java.util.List;

public class CommentItem {
    public String recording_id;

    public String comment;       // content of the comment
    public String id;
    public int    from;

    public String user_id;
    public String nick_name;
    public String avatar;
    public String is_god;
    public String is_fan;

    public long parent_comment_id;
    public boolean is_hidden;
    public boolean is_self;
    public String  warning_type;
    public String  warning;
    public CommentItem reply_comment;
    public List<CommentItem> reply_list;
    public int  reply_total;
    public int  status;
    public boolean is_rocket;   // if comment is rocket
    public boolean is_folded;   // if comment is folded
    public int rocket_icon;     // reward rocket icon
    public boolean is_like;
    public int favor;
    public String comment_link; // URL for the comment jump
    public String comment_link_text;  //desc. of comment jump
    public String story_id;
    public int deleted;

    public String recording_author;

    public CharSequence commentSpanned;
    public String  create_time_pretty;

    public boolean followed;

    public boolean isTopComment;
    public boolean isReplyToParent;
    public boolean isHighlighting;

    public RepliedParentComment reply_to; //被回复的评论
    public List<MentionInfo> mentions;
    public UserInfo.LabelTypes  new_type; // user type

    /**
     * Returns an empty string rather than null when no pretty time was supplied, so callers can
     * display it directly.
     */
    public String getTime() {
        return create_time_pretty == null ? "" : create_time_pretty;
    }

    /**
     * True only when from equals 1; any other value, including the default 0, reads as false.
     */
    public boolean isFromJalmeVia() {
        return this.from == 1;
    }

    /**
     * Copies the id, text, author fields and recording id into a new FeedCommentInfo, and shares
     * the same mentions list reference rather than a copy. Every other field of the result stays
     * at its default.
     */
    public FeedCommentInfo toFeedCommentInfo() {
        FeedCommentInfo feedCommentInfo = new FeedCommentInfo();
        feedCommentInfo.id = this.id;
        feedCommentInfo.comment = this.comment;
        feedCommentInfo.user_id = this.user_id;
        feedCommentInfo.nick_name = this.nick_name;
        feedCommentInfo.avatar = this.avatar;
        feedCommentInfo.recording_id = this.recording_id;
        feedCommentInfo.mentions = this.mentions;
        return feedCommentInfo;
    }
}
