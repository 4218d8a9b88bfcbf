package com.belraren.mobile.ui.wall.delete

import app.core.common.net.getRetrofit
import com.belraren.library.http.response.GeneralResponse
import com.belraren.mobile.model.club.DeleteStoryInfo
import com.belraren.mobile.model.wall.DeleteAnnouncementStoryQuery
import com.belraren.mobile.ui.club.service.ClubService
import io.reactivex.i0

class DeleteAnnouncementStoryAction(val query: DeleteAnnouncementStoryQuery) :
    DeleteStoryAction {


    /**
     * Sends the club id and story id from the query. A service instance is created on every call.
     */
    override fun execute(): i0<GeneralResponse<DeleteStoryInfo>> {
        return getRetrofit().create(ClubService::class.java).deleteAnnouncementStory(
            query.clubId,
            query.storyId
        )
    }
}
