package com.belraren.mobile.ui.wall.delete

import app.core.common.net.getRetrofit
import com.belraren.library.http.response.GeneralResponse
import com.belraren.mobile.model.club.DeleteStoryInfo
import com.belraren.mobile.model.wall.DeleteVideoStoryQuery
import com.belraren.mobile.ui.club.service.ClubService
import io.reactivex.i0

class DeleteVideoStoryAction(val query: DeleteVideoStoryQuery) : DeleteStoryAction {


    /**
     * Deletes by club id and video id, not by story id. The presenter still reports query.storyId
     * back to the view.
     */
    override fun execute(): i0<GeneralResponse<DeleteStoryInfo>> {
        return getRetrofit().create(ClubService::class.java).deleteVideoStory(
            query.clubId,
            query.videoId
        )
    }
}
