/*
 * Common contract for switching a comment's hidden state, returning one server response that
 * carries the resulting hidden info.
 */
package com.belraren.mobile.ui.comment.visibility

import com.belraren.library.http.response.GeneralResponse
import com.belraren.mobile.model.comment.CommentHiddenInfo
import com.belraren.mobile.model.comment.CommentItem
import io.reactivex.Single

interface CommentVisibilityService {

    fun updateVisibility(comment: CommentItem, hide: Boolean): Single<GeneralResponse<CommentHiddenInfo>>

}
