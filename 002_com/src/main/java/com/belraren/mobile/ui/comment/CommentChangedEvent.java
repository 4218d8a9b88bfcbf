/*
 * Event with an optional comment id, posted on the EventBus when comments change.
 */
package com.belraren.mobile.ui.comment;

/**
 * 评论改变事件.
 */
public class CommentChangedEvent {
    public String commentId;

    public CommentChangedEvent() {

    }

    public CommentChangedEvent(String commentId) {
        this.commentId = commentId;
    }
}
