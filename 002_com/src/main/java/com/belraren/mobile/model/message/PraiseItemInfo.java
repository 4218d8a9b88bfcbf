package com.belraren.mobile.model.message;

import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.model.video.VideoInfo;

/** One like: on a recording, or on a comment (then comment is set). */
public class PraiseItemInfo {
    public UserInfo user;
    public VideoInfo recording;
    public CommentContent comment;
    public String time;
}
