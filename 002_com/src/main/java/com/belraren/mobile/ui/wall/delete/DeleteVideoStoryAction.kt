/*
 * Deletes a video story by passing the query's club id and video id to ClubStoryApi.deleteStory.
 * It returns the Single unsubscribed, for DeleteStoryPresenter to run.
 */
package com.belraren.mobile.ui.wall.delete

import app.net.RetrofitClient
import com.belraren.library.http.response.GeneralResponse
import com.belraren.mobile.model.club.DeleteStoryInfo
import com.belraren.mobile.model.wall.DeleteVideoStoryQuery
import com.belraren.mobile.ui.club.api.ClubStoryApi
import io.reactivex.Single;

class DeleteVideoStoryAction(val query: DeleteVideoStoryQuery) : DeleteStoryAction {


    override fun execute(): Single<GeneralResponse<DeleteStoryInfo>> {
        return RetrofitClient.getRetrofit().create(ClubStoryApi::class.java).deleteStory(
            query.clubId,
            query.videoId
        )
    }
}
