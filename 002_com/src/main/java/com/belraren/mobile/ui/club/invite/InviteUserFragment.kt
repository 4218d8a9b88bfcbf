/*
 * Shows one invite tab in a load-more list, holding either recommended followees, followers or
 * friends, or search results. The page type comes from arguments set by newInstance, and the club
 * id comes from the host through ClubInfoDelegate. Recommended lists load when the tab is visible
 * and still on page one, while search results load only through search. Both paths share
 * pageNumber, advance it when the server reports more, and may clear the adapter on a first page.
 * Subscriptions go into the base fragment's disposables.
 */
package com.belraren.mobile.ui.club.invite

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.log.KeyboardUtils
import app.log.StringUtils
import app.net.observer.SingleGeneralObserver
import app.repository.ClubMemberRepository
import com.belraren.mobile.model.club.RecommendClubMemberList
import com.belraren.mobile.ui.BaseFragment
import com.belraren.mobile.widgets.ToastUtils
import com.belraren.mobile.widgets.recycler.LoadMoreRecyclerView
import com.belraren.shortvideo.R
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

class InviteUserFragment : BaseFragment() {
    /**
     * Picks both the endpoint and, for recommendations, which list of the response is shown.
     */
    private var pageType = TYPE_FRIEND
    /**
     * The next page to request, starting at 1. It also marks a tab whose list has not moved past
     * its first page, which gates automatic loading.
     */
    private var pageNumber = 1
    private var recyclerView: LoadMoreRecyclerView? = null
    private var adapter: ClubInviteAdapter? = null
    private var clubMemberService: ClubMemberRepository? = null
    /**
     * Kept so that load-more in search mode repeats the last accepted query.
     */
    private var lastQuery: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without an arguments bundle this falls back to friends, but a bundle lacking the key
        // yields 0, which pickContent maps to an empty list.
        pageType = arguments?.getInt(PAGE_TYPE_KEY) ?: TYPE_FRIEND
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_club_invite_user,
                container, false)
        recyclerView = view.findViewById(R.id.result_recycler_view)
        clubMemberService = ClubMemberRepository()
        adapter = ClubInviteAdapter(context, disposables, clubInfoDelegate)
        if (pageType == TYPE_SEARCH) {
            adapter?.setNoMore(true)
        }
        adapter?.setInviteApi(clubMemberService)
        val manager = LinearLayoutManager(context)
        manager.setOrientation(LinearLayoutManager.VERTICAL)
        recyclerView?.layoutManager = manager
        // Load-more reuses pageNumber, which the success handlers already advanced, so each
        // trigger fetches the following page.
        recyclerView?.setOnLoadMoreListener {
            if (pageType == TYPE_SEARCH) searchMembers(lastQuery) else loadMembers()
        }
        recyclerView?.adapter = adapter
        // Covers a tab that was already visible before its views existed. An earlier
        // setUserVisibleHint call returns early in loadMembers, because clubMemberService is still
        // null then.
        if (userVisibleHint && pageType != TYPE_SEARCH && pageNumber == 1) {
            loadMembers()
        }
        return view
    }

    /**
     * Set only when the host context implements ClubInfoDelegate. Otherwise it stays
     * uninitialized, and onCreateView and both loaders throw on first access.
     */
    private lateinit var clubInfoDelegate: ClubInfoDelegate
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ClubInfoDelegate) {
            clubInfoDelegate = context
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // For example, a first page with has_more true moves pageNumber to 2, so later visits skip
        // loading. With has_more false it stays 1, so each later visit requests page 1 again.
        if (isVisibleToUser && pageType != TYPE_SEARCH && pageNumber == 1) {
            loadMembers()
        }
    }

    fun resetState() {
    }

    /**
     * Resets to page 1 before searching, so the first response clears earlier results. A rejected
     * query changes nothing besides showing a toast.
     */
    fun search(queryText: String) {
        if (isValidQuery(queryText)) {
            pageNumber = 1
            lastQuery = queryText
            searchMembers(queryText)
        }
    }

    private fun isValidQuery(queryText: String?): Boolean {
        var valid = true
        if (queryText.isNullOrBlank()) {
            ToastUtils.showLongRes(R.string.search_not_null)
            valid = false
        }
        return valid
    }

    private fun loadMembers() {
        // Returns early until onCreateView has created the repository.
        clubMemberService ?: return
        clubMemberService!!
            .fetchRecommendedMembers(clubInfoDelegate.clubId, pageType, pageNumber)
            .subscribe(object : SingleGeneralObserver<RecommendClubMemberList?>() {
                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }

                override fun handleValue(value: RecommendClubMemberList?) {
                    if (value == null) {
                        // A null body ends loading with the same finish code that an empty search
                        // page uses.
                        recyclerView?.setLoadFinish(2)
                        return
                    }
                    // The response holds one list per relation, and pickContent takes the one for
                    // this tab.
                    val content = pickContent(value)
                    if (content.has_more) {
                        pageNumber++
                        recyclerView?.setLoadFinish(0)
                    } else {
                        recyclerView?.setLoadFinish(1)
                    }
                    // This check runs after the increment, so it clears only when the page had no
                    // more to follow. On a first page with has_more true, pageNumber is already 2
                    // and nothing is cleared.
                    if (pageNumber == 1) {
                        adapter?.clearData()
                    }
                    adapter?.addAllData2(ClubInviteAdapter.ResultHolder(content))
                }

                override fun onError(e: Throwable) {
                    ToastUtils.showCustomShortRes(R.string.unknown_error)
                    // pageNumber is left unchanged, so the next load-more asks for the same page
                    // again.
                    recyclerView?.setLoadFinish(3)
                }
            })
    }

    private fun pickContent(holder: RecommendClubMemberList): RecommendClubMemberList.Content {
        // Any other type, including TYPE_SEARCH, gets an empty Content.
        return when (pageType) {
            TYPE_FOLLOWEE -> holder.followee
            TYPE_FOLLOWER -> holder.follower
            TYPE_FRIEND -> holder.friend
            else -> RecommendClubMemberList.Content()
        }
    }

    private fun searchMembers(queryString: String?) {
        // An empty query returns before hiding the keyboard or sending a request.
        if (StringUtils.isEmpty(queryString)) return
        KeyboardUtils.hideKeyboard(activity)
        clubMemberService ?: return
        clubMemberService!!
            .fetchRecommendedMemberContent(clubInfoDelegate.clubId, pageNumber, queryString)
            .subscribe(object : SingleObserver<RecommendClubMemberList.Content> {
                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }

                override fun onSuccess(value: RecommendClubMemberList.Content) {
                    // Unlike loadMembers, the clear is checked before pageNumber advances, so
                    // every first search page replaces the old results.
                    if (pageNumber == 1) {
                        adapter?.clearData()
                    }
                    // An empty page stops after the clear, so a new query with no matches leaves
                    // the list empty and the adapter's keyword unchanged.
                    if (value.list.size <= 0) {
                        recyclerView?.setLoadFinish(2)
                        return
                    }
                    adapter?.setKeyword(queryString)
                    adapter?.addAllData2(ClubInviteAdapter.ResultHolder(value))
                    if (value.has_more) {
                        pageNumber++
                        recyclerView?.setLoadFinish(0)
                    } else {
                        recyclerView?.setLoadFinish(1)
                    }
                }

                override fun onError(e: Throwable) {
                    ToastUtils.showCustomShortRes(R.string.unknown_error)
                    recyclerView?.setLoadFinish(3)
                }
            })
    }

    companion object {
        const val TYPE_FOLLOWEE = 1
        const val TYPE_FOLLOWER = 2
        const val TYPE_FRIEND = 3
        const val TYPE_SEARCH = 16
        private const val PAGE_TYPE_KEY = "page_type"

        /**
         * The type is stored in arguments so that it survives fragment recreation, and onCreate
         * reads it back.
         */
        fun newInstance(pageType: Int): InviteUserFragment {
            val fragment = InviteUserFragment()
            val bundle = Bundle()
            bundle.putInt(PAGE_TYPE_KEY, pageType)
            fragment.arguments = bundle
            return fragment
        }
    }
}
