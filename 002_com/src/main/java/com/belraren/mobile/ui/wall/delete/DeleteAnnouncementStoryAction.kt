/*
 * Deletes an announcement story by sending the query's club id and story id to
 * ClubStoryApi.deleteStoryById. It returns the Single for the caller to subscribe to.
 */
package com.belraren.mobile.ui.wall.delete

import app.net.RetrofitClient
import com.belraren.library.http.response.GeneralResponse
import com.belraren.mobile.model.club.DeleteStoryInfo
import com.belraren.mobile.model.wall.DeleteAnnouncementStoryQuery
import com.belraren.mobile.ui.club.api.ClubStoryApi
import io.reactivex.Single;

class DeleteAnnouncementStoryAction(val query: DeleteAnnouncementStoryQuery) :
    DeleteStoryAction {


    override fun execute(): Single<GeneralResponse<DeleteStoryInfo>> {
        // A new ClubStoryApi is created from RetrofitClient's Retrofit on each execute call.
        return RetrofitClient.getRetrofit().create(ClubStoryApi::class.java).deleteStoryById(
            query.clubId,
            query.storyId
        )
    }
}
