/*
 * Callbacks for comment actions on a wall item. Reply, delete, like and report receive the full
 * comment info, while removal passes only the comment id.
 */
package com.belraren.mobile.ui.wall.callback;

import com.belraren.mobile.model.comment.WallItemCommentActionInfo;

public interface WallActionListener {
    void onCommentReply(WallItemCommentActionInfo commentInfo);

    void onCommentDelete(WallItemCommentActionInfo commentInfo);

    void onCommentRemoved(String commentId);

    void onCommentLike(WallItemCommentActionInfo commentInfo);

    void onCommentReport(WallItemCommentActionInfo commentInfo);
}
