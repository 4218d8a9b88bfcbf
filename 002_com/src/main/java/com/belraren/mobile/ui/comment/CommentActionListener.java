package com.belraren.mobile.ui.comment;

import com.belraren.mobile.model.comment.CommentItem;

/**
 * Actions on a comment that the comment page carries out for its lists: hiding a comment from
 * others (true) or showing it again (false).
 */
public interface CommentActionListener {
    void onCommentToggled(CommentItem item, boolean targetState);
}
