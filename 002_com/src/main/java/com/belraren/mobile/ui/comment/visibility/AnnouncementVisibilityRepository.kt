/*
 * Hides or unhides an announcement comment on the server. It identifies the comment by its comment
 * id, its story id and the club id from the injected user club context.
 */
package com.belraren.mobile.ui.comment.visibility

import com.belraren.library.http.response.GeneralResponse
import com.belraren.mobile.model.comment.CommentHiddenInfo
import com.belraren.mobile.model.comment.CommentItem
import com.belraren.mobile.ui.comment.api.CommentApi
import app.net.RetrofitClient
import io.reactivex.Single

class AnnouncementVisibilityRepository(
        val delegate: UserClubContext
) : CommentVisibilityService {

    override fun updateVisibility(comment: CommentItem, hide: Boolean): Single<GeneralResponse<CommentHiddenInfo>> {
        // The flag only picks the endpoint, and both calls take the same three arguments. The
        // returned Single is left for the caller to subscribe to.
        return if (hide) {
            RetrofitClient.getRetrofit().create(CommentApi::class.java)
                    .hideAnnounceComment(
                            comment.id,
                            comment.story_id,
                            delegate.clubId
                    )
        } else {
            RetrofitClient.getRetrofit().create(CommentApi::class.java)
                    .unhideAnnounceComment(
                            comment.id,
                            comment.story_id,
                            delegate.clubId
                    )
        }
    }
}
