/*
 * Holds the latest batch of comments and pushes it to a BarrageDelegate on request. addComments
 * replaces the list rather than appending to it, dispatchComments does nothing when the list is
 * empty, and clear empties the list without touching the delegate.
 */
package com.belraren.mobile.ui.video.view

import app.log.LogUtils
import com.belraren.mobile.model.comment.CommentItem

class CommentBarragePresenter(private val delegate: BarrageDelegate) {

    companion object {
        private const val TAG = "CommentBarragePresenter"
    }

    private val comments = mutableListOf<CommentItem>()

    /**
     * Example: adding [a, b] and then [c] leaves only [c] to dispatch.
     */
    fun addComments(comments: Collection<CommentItem>) {
        LogUtils.logVerbose(TAG, "addMessages() size=${comments.size}")
        this.comments.clear()
        this.comments.addAll(comments)
    }

    fun hasComments(): Boolean {
        return comments.isNotEmpty()
    }

    fun dispatchComments() {
        if (comments.isEmpty()) {
            LogUtils.logVerbose(TAG, "startShowingMessages() data is empty, return")
            return
        }

        delegate.setData(comments)
    }

    fun clear() {
        LogUtils.logVerbose(TAG, "destroy()")
        comments.clear()
    }

}
