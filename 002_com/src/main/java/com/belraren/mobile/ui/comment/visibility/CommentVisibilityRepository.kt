/*
 * Hides or unhides an ordinary comment on the server. It sends the comment id, the recording id
 * and the club id from the given club context.
 */
package com.belraren.mobile.ui.comment.visibility

import com.belraren.library.http.response.GeneralResponse
import com.belraren.mobile.model.comment.CommentHiddenInfo
import com.belraren.mobile.model.comment.CommentItem
import com.belraren.mobile.ui.comment.api.CommentApi
import app.net.RetrofitClient
import io.reactivex.Single

class CommentVisibilityRepository(
        val delegate: ClubContext
) : CommentVisibilityService {

    override fun updateVisibility(comment: CommentItem, hide: Boolean): Single<GeneralResponse<CommentHiddenInfo>> {
        // Builds a fresh API proxy on each call. hide selects hideComment, otherwise
        // unhideComment, with the same arguments.
        return if (hide) {
            RetrofitClient.getRetrofit().create(CommentApi::class.java)
                    .hideComment(
                            comment.id,
                            comment.recording_id,
                            delegate.clubId)
        } else {
            RetrofitClient.getRetrofit().create(CommentApi::class.java)
                    .unhideComment(
                            comment.id,
                            comment.recording_id,
                            delegate.clubId)
        }
    }
}
