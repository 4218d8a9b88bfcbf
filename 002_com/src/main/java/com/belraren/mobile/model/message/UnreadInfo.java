package com.belraren.mobile.model.message;

/** Unread counts of the message centre's rows. */
public class UnreadInfo {
    public long like_count;
    public long comment_count;
    public long mentioned_count;
}
