/*
 * Base for presenters that submit a club announcement's text, holding the view that receives
 * results, the state controller that blocks repeat submits, and the repository; subclasses add
 * their subscriptions to disposables.
 */
package com.belraren.mobile.ui.club.create

import com.belraren.mobile.model.club.ClubAnnouncementActivityParams
import com.belraren.mobile.ui.club.create.fragment.ExecuteStateController
import com.belraren.mobile.ui.club.repository.ClubRepository
import io.reactivex.disposables.CompositeDisposable

abstract class AnnouncementPresenter internal constructor(val view: AnnouncementView, val stateController: ExecuteStateController, val repository: ClubRepository) {
    protected val disposables: CompositeDisposable = CompositeDisposable()
    abstract fun submit(clubAnnouncementActivityParams: ClubAnnouncementActivityParams, text: String?)
    /**
     * clear disposes pending subscriptions but keeps the container usable, so submit still works
     * afterwards.
     */
    fun dispose() = disposables.clear()
}
