package com.belraren.mobile.model.message;

import java.util.List;

/** One page of comments (mine or mentioning me). */
public class MineCommentInfo {
    public List<CommentItemInfo> comments;
    public boolean has_more;
}
