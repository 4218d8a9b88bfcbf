package com.belraren.mobile.ui.wall.delete

import app.network.download.SchedulerTransformers
import com.belraren.library.http.response.GeneralResponse
import com.belraren.mobile.model.club.DeleteStoryInfo
import com.belraren.mobile.model.wall.DeleteAnnouncementStoryQuery
import com.belraren.mobile.model.wall.DeleteStoryQuery
import com.belraren.mobile.model.wall.DeleteVideoStoryQuery
import com.belraren.mobile.ui.wall.view.StoryWallView
import io.reactivex.r0.b_2
import io.reactivex.t0.g_2

/**
 * Runs story deletions and reports each result or error to the view. Call dispose when the view
 * goes away so pending requests are dropped.
 */
class DeleteStoryPresenter(val view: StoryWallView) {

    private val disposables = b_2()

    private var action: DeleteStoryAction? = null

    fun deleteStory(query: DeleteStoryQuery) {
        when (query) {
            is DeleteVideoStoryQuery -> {
                action = DeleteVideoStoryAction(query)
            }

            is DeleteAnnouncementStoryQuery -> {
                action = DeleteAnnouncementStoryAction(query)
            }
        }
        // If no action has been chosen, the view gets a null error and no request is sent.
        val action = action ?: run {
            view.showError(null)
            return
        }
        val subscription = action.execute()
            .a(SchedulerTransformers.observableSchedulers())
            .h{it ->
                validateResponse(it)
            }
            .a({
                view.onStoryDeleted(query.storyId,it)
            },
            g_2<Throwable> {
                view.showError(it.message)
            }
            )

        disposables.b(subscription)
    }

    fun dispose() {
        disposables.a()
    }

    /**
     * Throws when error_code is nonzero, so a failed delete reaches showError with the server
     * message. On success the same message goes to onStoryDeleted.
     */
    private fun validateResponse(response: GeneralResponse<DeleteStoryInfo>) : String{
        response.validate()
        val info = response.data
        val isSuccess = info.error_code == 0
        if (!isSuccess) {
            throw Exception(response.message)
        }
        return response.message
    }

}
