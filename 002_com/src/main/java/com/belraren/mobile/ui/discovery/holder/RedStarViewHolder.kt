/*
 * Binds one discovery board row: a reward link, a paged set of sub-boards with matching tabs, two
 * page indicators and a "see all" button. bindSubBoard drives everything. It sets the reward,
 * sizes the pager by first_day_of_month, builds a fresh adapter and tabs, then wires the tab strip
 * and pager so each follows the other. The isUserTabClick flag is shared between the tab click
 * handlers made in buildTabs and the page-selected listener, so analytics can tell a tap from a
 * swipe. Because the holder is reused, each bind clears old tabs and listeners before adding new
 * ones.
 */
package com.belraren.mobile.ui.discovery.holder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.util.AnalyticsEvents
import app.util.AppAnalytics
import app.util.DensityUtils
import app.util.UriRouter
import com.google.android.material.tabs.TabLayout
import com.belraren.mobile.model.discovery.RewardLink
import com.belraren.mobile.model.discovery.SubBoard
import com.belraren.mobile.model.discovery.SubBoardItem
import com.belraren.mobile.ui.BaseFragment
import com.belraren.mobile.ui.discovery.SubBoardPagerAdapter
import com.belraren.mobile.ui.discovery.WebDialog
import com.belraren.mobile.ui.personal.CustomViewPager
import com.belraren.mobile.widgets.ShapeIndicatorView
import com.belraren.mobile.widgets.pagegridview.PagerIndicatorView
import com.belraren.shortvideo.R

class RedStarViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val tabLayout = itemView.findViewById<TabLayout>(R.id.discovery_red_star_tab_layout)!!
    private val viewPager = itemView.findViewById<CustomViewPager>(R.id.discovery_red_star_view_pager)!!
    private val pageIndicator = itemView.findViewById<ShapeIndicatorView>(R.id.red_star_indicator)!!
    private val pagerIndicatorView = itemView.findViewById<PagerIndicatorView>(R.id.red_star_pager_indicator_view)!!
    private val seeAllButton = itemView.findViewById<TextView>(R.id.see_all)!!
    private val rewardText = itemView.findViewById<TextView>(R.id.tv_reward)!!
    private val rewardIcon = itemView.findViewById<ImageView>(R.id.reward_ic)!!
    /**
     * Set true by a tap that moves to a different tab, then read and reset in onPageSelected; it
     * stays false for swipes.
     */
    private var isUserTabClick = false
    private val rewardIconHeightDp = 104
    /**
     * Read from the layout when the holder is created, so the pager height can be restored after a
     * first-day-of-month bind shrank it.
     */
    private val defaultPagerHeight = viewPager.layoutParams.height

    fun bindSubBoard(fragment: BaseFragment, subBoard: SubBoard) {
        bindReward(subBoard.top_user_reward_h5_url)
        val list = subBoard.sub_board ?: ArrayList()
        val childFragmentManager=fragment.childFragmentManager
        val pagerAdapter = SubBoardPagerAdapter(childFragmentManager)
        pagerAdapter.setEmptyState(subBoard.first_day_of_month)
        // On the first day of the month the pager gets a fixed 104dp height. Otherwise the height
        // is put back only if an earlier bind changed it, so a reused holder does not keep the
        // small height. Reassigning layoutParams makes the view lay out again.
        if (subBoard.first_day_of_month) {
            val layoutParams = viewPager.layoutParams
            layoutParams.height = DensityUtils.dp2px(rewardIconHeightDp.toFloat(), itemView.context)
            viewPager.layoutParams = layoutParams
        } else if (viewPager.layoutParams.height != defaultPagerHeight) {
            val layoutParams = viewPager.layoutParams
            layoutParams.height = defaultPagerHeight
            viewPager.layoutParams = layoutParams
        }

        // The indicator gets one page per sub-board; with an empty list no page is selected.
        pagerIndicatorView.setPageCount(list.size)
        if (list.isNotEmpty()) {
            pagerIndicatorView.setSelectedPage(0)
        }
        viewPager.setOffscreenPageLimit(1)
        viewPager.setNeedTouchScroll(true)
        viewPager.adapter = pagerAdapter

        buildTabs(list)
        // Removing listeners first stops those added by an earlier bind of this reused holder from
        // firing on the new data.
        viewPager.clearOnPageChangeListeners()
        tabLayout.clearOnTabSelectedListeners()
        // These two listeners keep the tab strip and the pager in step in both directions.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))
        pagerAdapter.setData(list)
        pageIndicator.setupWithTabLayout(tabLayout)
        pageIndicator.setupWithViewPager(viewPager)
        // On each page change this logs a click or slide event with the page title as "type". It
        // then resets the flag so the next swipe counts as a slide, and moves the dot indicator.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                val event =
                    if (isUserTabClick) AnalyticsEvents.userRankClick else AnalyticsEvents.userRankSlide
                val params = Bundle()
                params.putString("type", pagerAdapter.getPageTitle(position)!!.toString())
                AppAnalytics.logEvent(event, params)
                isUserTabClick = false
                pagerIndicatorView.setSelectedPage(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }
        })

        seeAllButton.setOnClickListener(View.OnClickListener {
            // The selected tab index picks the sub-board; with no tab selected (-1) or an index
            // past the list, getOrNull gives null and the tap does nothing.
            val subBoardItem = list.getOrNull(tabLayout.selectedTabPosition) ?: return@OnClickListener

            val bundle=null
            AppAnalytics.logEvent(AnalyticsEvents.userRankMoreClick,bundle)
            UriRouter.open(itemView.context, subBoardItem.url)
        })
    }

    private fun bindReward(link: RewardLink?) {
        // With no link, the reward text and listeners are cleared. With a
        // link, the icon and the text open the same web dialog.
        if (link == null) {
            rewardText.text = null
            rewardIcon.setOnClickListener(null)
            rewardText.setOnClickListener(null)
            return
        }
        rewardText.text = link.description
        rewardIcon.setOnClickListener {
            WebDialog.create(itemView.context, link.url).display()
        }
        rewardText.setOnClickListener {
            WebDialog.create(itemView.context, link.url).display()
        }
    }

    /**
     * Rebuilds one tab per sub-board, each with an inflated title view. The click listener sits on
     * the tab's parent view and finds its tab through the index stored as the tag.
     */
    private fun buildTabs(subBoards: List<SubBoardItem>) {
        tabLayout.removeAllTabs()
        subBoards.forEachIndexed { index, subBoardItem ->
            val view =
                LayoutInflater.from(itemView.context).inflate(R.layout.item_red_star_tab, null)
            view?.findViewById<TextView>(R.id.title)?.setText(subBoardItem.name)
            val tab = tabLayout.newTab()
            tab.setCustomView(view)
            tabLayout.addTab(tab)
            // The custom view only has a parent once addTab has placed it in the strip, so this
            // lookup must come after addTab.
            val tabView = tab.customView!!
            val tabParent = tabView.parent as View
            tabParent.setTag(index)
            tabParent.setOnClickListener(View.OnClickListener {
                val position: Int = it.tag as Int
                // The flag is set only when the tapped tab differs from the selected one, because
                // reselecting the current tab fires no page change to reset it.
                isUserTabClick = position != tabLayout.selectedTabPosition
                val tab = tabLayout.getTabAt(position)
                tab?.select()
            })
        }

    }
}
