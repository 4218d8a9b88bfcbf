package com.belraren.mobile.model.message;

import com.belraren.mobile.model.video.MentionInfo;

import java.util.List;

/** The comment of a message row; type is "comment", "recording" or "like". */
public class CommentContent {
    public String comment_id;
    public String thread_id;
    public String reply_id;
    public ReplyComment reply_to;
    public boolean reply_status;
    public String content;
    public List<MentionInfo> mentions;
    public String time;
    public String type;
    public int rocket_icon;
}
