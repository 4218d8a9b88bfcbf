/*
 * Reports a comment and whether the operation on it succeeded.
 */
package com.belraren.mobile.ui.wall.event2

import com.belraren.mobile.model.video.FeedCommentInfo

interface CommentCallback {
    fun onCommentResult(comment: FeedCommentInfo, success: Boolean)
}
