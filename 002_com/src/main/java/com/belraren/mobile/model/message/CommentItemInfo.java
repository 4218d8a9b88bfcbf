package com.belraren.mobile.model.message;

import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.model.video.VideoInfo;

/** One row of the comment and mention lists: who wrote what on which recording. */
public class CommentItemInfo {
    public UserInfo user;
    public VideoInfo recording;
    public CommentContent comment;
}
