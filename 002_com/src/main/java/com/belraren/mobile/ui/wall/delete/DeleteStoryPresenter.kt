/*
 * Turns a DeleteStoryQuery into a server deletion and reports the outcome to a StoryWallView.
 * deleteStory picks a DeleteStoryAction by query type and subscribes to its response. It checks
 * the payload in validateResponse, then sends either the message to onStoryDeleted or the failure
 * text to showError. Subscriptions collect in one CompositeDisposable that dispose clears.
 */
package com.belraren.mobile.ui.wall.delete

import app.network.download.SchedulerTransformers
import com.belraren.library.http.response.GeneralResponse
import com.belraren.mobile.model.club.DeleteStoryInfo
import com.belraren.mobile.model.wall.DeleteAnnouncementStoryQuery
import com.belraren.mobile.model.wall.DeleteStoryQuery
import com.belraren.mobile.model.wall.DeleteVideoStoryQuery
import com.belraren.mobile.ui.wall.view.StoryWallView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class DeleteStoryPresenter(val view: StoryWallView) {

    private val disposables = CompositeDisposable()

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
        // With no action, the view gets showError(null) and nothing is subscribed.
        val action = action ?: run {
            view.showError(null)
            return
        }
        val subscription = action.execute()
            .compose(SchedulerTransformers.observableSchedulers<GeneralResponse<DeleteStoryInfo>>())
            .map{it ->
                validateResponse(it)
            }
            .subscribe({
                view.onStoryDeleted(query.storyId,it)
            },
            Consumer<Throwable> {
                view.showError(it.message)
            }
            )

        disposables.add(subscription)
    }

    fun dispose() {
        // clear disposes pending subscriptions but keeps the composite usable for later
        // deleteStory calls.
        disposables.clear()
    }

    /**
     * A throw here happens inside map, so RxJava routes it to the error Consumer. For example,
     * error_code 3 throws with response.message and the view shows that text, while error_code 0
     * passes the message on to onStoryDeleted.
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
