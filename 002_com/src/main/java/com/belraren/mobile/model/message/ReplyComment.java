package com.belraren.mobile.model.message;

import com.belraren.mobile.model.video.MentionInfo;

import java.util.List;

/** The comment a received comment answers. */
public class ReplyComment {
    public String nick_name;
    public String comment;
    public List<MentionInfo> mentions;
}
