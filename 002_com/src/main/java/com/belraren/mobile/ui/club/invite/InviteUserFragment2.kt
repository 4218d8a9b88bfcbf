/*
 * Hosts a list of recommended users for one club and sends invitations to them. onCreate reads the
 * club id and type from the arguments built by newInstance. onCreateView then creates the
 * repository and adapter, loads members, and loads again on each load-more. Each loaded result
 * adds friend, followee and follower sections to the adapter. An invite tap runs inviteAction,
 * which sends the request and logs analytics, and InviteCallback then writes the outcome back to
 * the adapter row at the tapped position.
 */
package com.belraren.mobile.ui.club.invite

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.net.observer.SingleGeneralObserver
import app.repository.ClubMemberRepository
import app.util.AppAnalytics
import com.belraren.library.http.response.GeneralResponse
import com.belraren.mobile.model.club.InviteMemberResult
import com.belraren.mobile.model.club.RecommendClubMemberList
import com.belraren.mobile.ui.BaseFragment
import com.belraren.mobile.widgets.ToastUtils
import com.belraren.mobile.widgets.recycler.LoadMoreRecyclerView
import com.belraren.shortvideo.R
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

class InviteUserFragment2 : BaseFragment() {
    private var recyclerView: LoadMoreRecyclerView? = null
    private var adapter: InviteUserAdapter? = null
    private var presenter: ClubMemberRepository? = null
    private var clubId = ""
    private var clubType = -1

    private var page = 1
    /**
     * Must be given through setListener before onCreateView, the only place it is handed to the
     * adapter.
     */
    private var listener: OnInviteListener? = null

    /**
     * Does nothing when either the user id or the club id is blank; the analytics event is logged
     * only when a request is issued.
     */
    private val inviteAction: (userId: String?, position: Int) -> Unit = { userId, position ->
        val id: String? = userId
        val p = position
        if (!id.isNullOrBlank()) {
            if (clubId.isNotBlank()) {
                // presenter is null before onCreateView, and then no request is sent.
                presenter?.inviteMember(id, clubId)?.subscribe(InviteCallback(this, p))

                val bundle = Bundle()
                bundle.putString("clubid", clubId)
                bundle.putInt("attr", clubType)
                AppAnalytics.logEvent("club_invite_invite", bundle)
            }
        }
    }

    companion object {
        private const val ARG_CLUB_ID = "club_id"
        private const val ARG_CLUB_TYPE = "club_type"

        fun newInstance(clubId: String, clubType: Int): InviteUserFragment2 {
            val fragment = InviteUserFragment2()
            val args = Bundle()
            args.putString(ARG_CLUB_ID, clubId)
            args.putInt(ARG_CLUB_TYPE, clubType)
            fragment.arguments = args
            return fragment
        }
    }

    interface OnInviteListener {
        fun onInviteClicked(title: String)
    }

    /**
     * Holds the row position from the tap so the reply updates that same row; its subscription
     * joins the fragment's disposables.
     */
    class InviteCallback(private val fragment: InviteUserFragment2, private val position: Int) :
        SingleObserver<GeneralResponse<InviteMemberResult>> {
        override fun onSubscribe(d: Disposable) {
            fragment.disposables.add(d)
        }

        override fun onSuccess(result: GeneralResponse<InviteMemberResult>) {
            // Status 0 or -2 stores state 1, which hides the button. Any other status leaves the
            // stored status unchanged, and the server message is shown in every case.
            if (result.data.status == 0 || result.data.status == -2) {
                fragment.adapter?.updateInvitationStatus(position, 1)
            }
            ToastUtils.showMessageLonger(result.message)
        }

        override fun onError(e: Throwable) {
            // A failed request stores state 0, so the invite button is shown and enabled again.
            fragment.adapter?.updateInvitationStatus(position, 0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        clubId = arguments?.getString(ARG_CLUB_ID) ?: ""
        // getInt yields 0 when the arguments exist but lack the key; -1 applies only when there
        // are no arguments.
        clubType = arguments?.getInt(ARG_CLUB_TYPE) ?: -1
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_club_invite_user, container, false)
        recyclerView = rootView.findViewById(R.id.result_recycler_view)
        presenter = ClubMemberRepository()
        adapter = InviteUserAdapter(inviteAction)
        listener?.let {
            adapter?.setListener(it)
        }

        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL

        recyclerView?.layoutManager = layoutManager
        recyclerView?.setOnLoadMoreListener { loadMembers() }
        recyclerView?.adapter = adapter

        loadMembers()

        return rootView
    }

    /**
     * Each successful result appends its sections after those already shown. A null value ends
     * loading with setLoadFinish(2) and adds nothing.
     */
    private fun loadMembers() {
        presenter?.fetchRecommendedMembers(clubId, 0, page)?.subscribe(object :
            SingleGeneralObserver<RecommendClubMemberList>() {
            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }

            override fun handleValue(value: RecommendClubMemberList?) {
                if (value == null) {
                    recyclerView?.setLoadFinish(2)
                    return
                }
                recyclerView?.setLoadFinish(1)

                // Sections are added in a fixed order, and addSection skips empty lists, so a
                // result with only followers shows just that section.
                adapter?.addSection(getString(R.string.friends), value.friend?.list)
                adapter?.addSection(getString(R.string.txt_follow), value.followee?.list)
                adapter?.addSection(getString(R.string.fans), value.follower?.list)
            }

            override fun onError(e: Throwable) {
                // Only a toast is shown here; the list's load-finish state is not updated on
                // error.
                ToastUtils.showCustomShortRes(R.string.unknown_error)
            }
        })
    }

    fun setListener(listener: OnInviteListener) {
        this.listener = listener
    }
}
