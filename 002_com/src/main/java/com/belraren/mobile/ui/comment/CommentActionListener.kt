/*
 * Callback for when a comment's checked state is switched on or off.
 */
package com.belraren.mobile.ui.comment

import com.belraren.mobile.model.comment.CommentItem

interface CommentActionListener {

    fun onCommentToggled(comment: CommentItem, checked: Boolean)

}
