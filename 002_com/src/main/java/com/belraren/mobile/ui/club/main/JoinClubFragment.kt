/*
 * Turns the club detail screen into a join screen by giving its adapter a join action that asks
 * the repository to join the club. Depending on the reply, it updates clubInfo's joined and
 * review_status fields, redraws the rows through JoinClubAdapter.updateClubInfo, shows a toast and
 * tells the host through JoinClubListener. The host is picked up in onAttach, and only when it
 * implements that interface.
 */
package com.belraren.mobile.ui.club.main

import android.content.Context
import android.os.Bundle
import com.belraren.mobile.model.club.ClubInfo
import com.belraren.mobile.model.club.JoinClubInfo
import com.belraren.mobile.ui.club.repository.ClubRepository
import com.belraren.mobile.widgets.ToastUtils
import com.belraren.shortvideo.R
import app.util.AppAnalytics
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

class JoinClubFragment : ClubInfoFragment() {

    companion object Companion2 {

        /**
         * Same key string as the parent's CLUB_DATA_KEY, so the inherited onCreate finds the
         * ClubInfo put here.
         */
        private const val CLUB_DATA_KEY2 = "club_data"

        fun newInstance(clubInfo: ClubInfo): ClubInfoFragment {
            return JoinClubFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(CLUB_DATA_KEY2, clubInfo)
                }
            }
        }
    }

    private var listener: JoinClubListener? = null

    /**
     * Built at construction, before onCreate, but the lambda reads clubInfo only when it runs, and
     * by then clubInfo is set.
     */
    private val joinAction: (() -> Unit)? = createJoinAction()

    override fun createAdapter(): ClubDetailAdapter {
        return JoinClubAdapter(clubInfo, joinAction)
    }

    fun getJoinAdapter(): JoinClubAdapter? {
        return adapter as JoinClubAdapter
    }

    private fun createJoinAction(): (() -> Unit)? {
        return {
            ClubRepository().joinClub(clubInfo.club_id).subscribe(object : SingleObserver<JoinClubInfo> {
                override fun onSuccess(result: JoinClubInfo) {
                    // Only error codes 0 and 2 change state, and any other code is ignored. On
                    // success, auto_verify 1 means the user is in at once (joined, review_status
                    // 1). A value of 0 leaves joined alone and sets review_status 0, and any other
                    // auto_verify value does nothing.
                    if (result.error_code == 0) {
                        when (clubInfo.auto_verify) {
                            1 -> {
                                clubInfo.joined = true
                                clubInfo.review_status = 1
                                getJoinAdapter()?.updateClubInfo(clubInfo)
                                ToastUtils.showCustomLongRes(R.string.join_club_succeed)
                                notifyJoin()
                            }
                            0 -> {
                                clubInfo.review_status = 0
                                getJoinAdapter()?.updateClubInfo(clubInfo)
                                notifyJoin()
                            }
                        }
                    } else {
                        // error code 2: the user is on the club's black list
                        if (result.error_code == 2) {
                            clubInfo.review_status = 2
                            getJoinAdapter()?.updateClubInfo(clubInfo)
                            ToastUtils.showCustomLongRes(R.string.join_club_failed_because_in_black_list)
                            notifyJoin()
                        }
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }

                // A failed request only shows a toast, and clubInfo and the rows stay as they
                // were.
                override fun onError(e: Throwable) {
                    ToastUtils.showCustomShortRes(R.string.unknown_error)
                }
            })

            // Logged on every tap, right after the request starts, whatever its outcome.
            AppAnalytics.logEvent("club_join_join_click", Bundle().apply {
                putString("clubid", clubInfo.club_id)
            })
        }
    }

    private fun notifyJoin() {
        listener?.onJoinRequested()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is JoinClubListener) {
            listener = context
        }
    }

    override fun refresh() {
    }
}
