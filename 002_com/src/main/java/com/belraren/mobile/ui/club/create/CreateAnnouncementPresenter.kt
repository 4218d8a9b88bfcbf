/*
 * Creates a club announcement: submit casts the generic params to the create variant, builds a
 * request body from the club id and text, and sends it through the repository. parseResponse turns
 * missing data or a nonzero error code into an error. onSaveSuccess or onSaveError then puts the
 * state controller back to idle and passes the message to the view. The subscription joins the
 * base disposables, so dispose cancels a request still in flight.
 */
package com.belraren.mobile.ui.club.create

import com.belraren.library.http.response.GeneralResponse
import com.belraren.mobile.model.club.AnnouncementDataInfo
import com.belraren.mobile.model.club.AnnouncementResponseData
import com.belraren.mobile.model.club.ClubAnnouncementActivityParams
import com.belraren.mobile.model.club.CreateClubAnnouncementActivityParams
import com.belraren.mobile.model.club.CreateClubAnnouncementInfo
import com.belraren.mobile.ui.club.create.fragment.ExecuteStateController
import com.belraren.mobile.ui.club.repository.ClubRepository
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal class CreateAnnouncementPresenter(view: AnnouncementView, stateController: ExecuteStateController, repository: ClubRepository) : AnnouncementPresenter(view, stateController, repository) {
    override fun submit(clubAnnouncementActivityParams: ClubAnnouncementActivityParams, text: String?) {
        // Any other params type, such as the edit variant, fails here with ClassCastException
        // before the state changes, so this presenter must be paired with create params.
        val params = clubAnnouncementActivityParams as CreateClubAnnouncementActivityParams
        val createClubAnnouncementInfo = CreateClubAnnouncementInfo()
        createClubAnnouncementInfo.club_id = params.clubId
        createClubAnnouncementInfo.text = text
        // A submit while a request is pending is dropped. Loading is set before subscribing, so
        // rapid repeat taps send only one request.
        if (!stateController.isIdle) return
        stateController.setState(ExecuteStateController.STATE_LOADING)
        val disposable: Disposable = repository
                .createAnnouncement(params.clubId, createClubAnnouncementInfo)
                .map { response: GeneralResponse<AnnouncementResponseData> -> parseResponse(response) }
                .subscribe(Consumer { data: AnnouncementDataInfo -> onSaveSuccess(data) }, Consumer { error: Throwable -> onSaveError(error) })
        // If dispose cancels this request before it finishes, neither callback runs, so the
        // controller stays in loading.
        disposables.add(disposable)
    }

    /**
     * Order matters: data is null-checked before validate, and validate runs before the error code
     * is read. Any exception thrown here goes down the chain to onSaveError. For example, an
     * error_code of 5 with message "x" reaches view.onError("x"), while null data reaches it with
     * a null message.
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
        // The success text is the response's top-level message, not a field of the data.
        return AnnouncementDataInfo(response.message)
    }

    private fun onSaveSuccess(announcementDataInfo: AnnouncementDataInfo) {
        // The state returns to idle on both success and error, so the next submit is accepted.
        stateController.setState(ExecuteStateController.STATE_IDLE)
        view.onSuccess(announcementDataInfo.message)
    }

    private fun onSaveError(throwable: Throwable) {
        stateController.setState(ExecuteStateController.STATE_IDLE)
        // The throwable's message can be null, and it is passed to the view unchanged.
        view.onError(throwable.message)
    }
}
