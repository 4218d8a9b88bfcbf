/*
 * Edits an existing club announcement: submit casts params to the edit variant, puts the story id
 * and new text in the request body, and sends it through the repository under the club id.
 * Responses take the same path as creation. parseResponse rejects missing data or a nonzero error
 * code, and the success or error handler resets the controller to idle before telling the view.
 * The subscription joins the base disposables, so dispose cancels it.
 */
package com.belraren.mobile.ui.club.create

import com.belraren.library.http.response.GeneralResponse
import com.belraren.mobile.model.club.AnnouncementDataInfo
import com.belraren.mobile.model.club.AnnouncementResponseData
import com.belraren.mobile.model.club.ClubAnnouncementActivityParams
import com.belraren.mobile.model.club.EditClubAnnouncementActivityParams
import com.belraren.mobile.model.club.EditClubAnnouncementInfo
import com.belraren.mobile.ui.club.create.fragment.ExecuteStateController
import com.belraren.mobile.ui.club.repository.ClubRepository
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal class EditAnnouncementPresenter(view: AnnouncementView, stateController: ExecuteStateController, repository: ClubRepository) : AnnouncementPresenter(view, stateController, repository) {
    override fun submit(clubAnnouncementActivityParams: ClubAnnouncementActivityParams, text: String?) {
        // Passing create params fails here with ClassCastException before any state change.
        val params = clubAnnouncementActivityParams as EditClubAnnouncementActivityParams
        val editClubAnnouncementInfo = EditClubAnnouncementInfo()
        // The body names the announcement only by story id, while the club id goes to the
        // repository as a separate argument.
        editClubAnnouncementInfo.story_id = params.storyId
        editClubAnnouncementInfo.text = text
        // Same guard as create: loading blocks a second request until success or error resets it
        // to idle.
        if (!stateController.isIdle) return
        stateController.setState(ExecuteStateController.STATE_LOADING)
        val disposable: Disposable = repository
                .editAnnouncement(params.clubId, editClubAnnouncementInfo)
                .map { response: GeneralResponse<AnnouncementResponseData> -> parseResponse(response) }
                .subscribe(Consumer { data: AnnouncementDataInfo -> onSaveSuccess(data) }, Consumer { error: Throwable -> onSaveError(error) })
        disposables.add(disposable)
    }

    /**
     * Null data fails first with a NullPointerException that has no message. Then validate runs,
     * and a nonzero error code becomes an Exception carrying the response message, so onSaveError
     * shows the server's own text.
     */
    @Throws(Exception::class)
    private fun parseResponse(response: GeneralResponse<AnnouncementResponseData>): AnnouncementDataInfo {
        if (response.data == null) {
            throw NullPointerException()
        }
        response.validate()
        if ((response.data as AnnouncementResponseData).error_code != 0) {
            throw Exception(response.message)
        }
        return AnnouncementDataInfo(response.message)
    }

    private fun onSaveSuccess(announcementDataInfo: AnnouncementDataInfo) {
        stateController.setState(ExecuteStateController.STATE_IDLE)
        view.onSuccess(announcementDataInfo.message)
    }

    private fun onSaveError(throwable: Throwable) {
        // Going back to idle lets the user retry after a failure.
        stateController.setState(ExecuteStateController.STATE_IDLE)
        view.onError(throwable.message)
    }
}
