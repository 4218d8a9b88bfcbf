/*
 * Pairs a comment with a position; both are set once in the constructor and are exposed only
 * through getters.
 */
package com.belraren.mobile.ui.comment;

import com.belraren.mobile.model.comment.CommentItem;

/**
 * 带位置的评论item.
 */
public class IndexedComment {
    private CommentItem comment;
    private int position;

    public IndexedComment(int position, CommentItem item) {
        this.position = position;
        comment = item;
    }

    public CommentItem getComment() {
        return comment;
    }

    public int getPosition() {
        return position;
    }
}
