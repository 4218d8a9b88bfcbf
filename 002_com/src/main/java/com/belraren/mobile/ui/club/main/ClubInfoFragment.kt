/*
 * Shows a club's details as a vertical list under a title bar with a back button. The ClubInfo
 * comes in the fragment arguments and is read in onCreate. When the view is built, it goes to
 * whatever adapter createAdapter returns, so subclasses change the list by overriding
 * createAdapter. Pressing back pops the fragment manager's back stack.
 */
package com.belraren.mobile.ui.club.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.ScreenMetrics
import com.belraren.mobile.model.club.ClubInfo
import com.belraren.mobile.ui.BaseFragment
import com.belraren.mobile.widgets.titlebar.SimpleTitleBar
import com.belraren.shortvideo.R

open class ClubInfoFragment : BaseFragment() {

    protected lateinit var clubInfo: ClubInfo

    private lateinit var clubInfoRecyclerView: RecyclerView

    protected var adapter: ClubDetailAdapter? = null

    open fun createAdapter(): ClubDetailAdapter {
        return ClubDetailAdapter(clubInfo, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments must hold a ClubInfo under CLUB_DATA_KEY, since the cast to a non-null
        // ClubInfo throws without it. This runs before onCreateView, so createAdapter can read
        // clubInfo there.
        clubInfo = arguments?.getSerializable(ClubInfoFragment.CLUB_DATA_KEY) as ClubInfo
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_join_club, container, false)
        view.findViewById<SimpleTitleBar>(R.id.title_bar).run {
            (layoutParams as ConstraintLayout.LayoutParams).setMargins(0, ScreenMetrics.getInstance().statusBarHeight, 0, 0)
            setTitlte(this@ClubInfoFragment.resources.getString(R.string.club))
            setLeftLayout(R.layout.layout_title_bar_back)
            // The back image belongs to the left layout set on the line above, so it can only be
            // found after that call.
            view.findViewById<ImageView>(R.id.title_bar_back)?.setOnClickListener(this@ClubInfoFragment::onBackClick)
        }
        clubInfoRecyclerView = view.findViewById(R.id.club_info_recycler_view)
        adapter = createAdapter()
        clubInfoRecyclerView.layoutManager = LinearLayoutManager(context)?.apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        clubInfoRecyclerView.adapter = adapter
        return view
    }

    private fun onBackClick(view: View) {
        fragmentManager?.popBackStack()
    }

    companion object Factory {

        private const val CLUB_DATA_KEY = "club_data"

        fun newInstance(clubInfo: ClubInfo): ClubInfoFragment {
            return ClubInfoFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(CLUB_DATA_KEY, clubInfo)
                }
            }
        }
    }

    open fun refresh() {
    }
}
