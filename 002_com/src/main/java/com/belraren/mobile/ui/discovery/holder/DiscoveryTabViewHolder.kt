/*
 * Shows a set of boards as a tabbed pager in a recycler row. bind builds a pager adapter under the
 * fragment's child manager and links the tab strip, a shape indicator and a page-dot indicator to
 * the pager. It also wires an "all" button that opens the url of the selected board. setupTabs has
 * to run after setupWithViewPager, because the tabs it restyles are created by that call. The
 * tabClicked flag is shared between the tab click handler and the page listener, so each page
 * selection is logged as either a click or a slide and the flag is then reset.
 */
package com.belraren.mobile.ui.discovery.holder

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.util.AnalyticsEvents
import app.util.AppAnalytics
import app.util.DensityUtils
import app.util.StringUtils
import app.util.UriRouter
import com.google.android.material.tabs.TabLayout
import com.belraren.mobile.model.discovery.MainBoard
import com.belraren.mobile.ui.BaseFragment
import com.belraren.mobile.ui.discovery.MainBoardPagerAdapter
import com.belraren.mobile.ui.personal.CustomViewPager
import com.belraren.mobile.widgets.ShapeIndicatorView
import com.belraren.mobile.widgets.pagegridview.PagerIndicatorView
import com.belraren.shortvideo.R

class DiscoveryTabViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val tabLayout : TabLayout
    private val viewPager : CustomViewPager
    private val indicatorView : ShapeIndicatorView
    private val pagerIndicatorView : PagerIndicatorView
    private val allButton : TextView

    /**
     * Set by a tab click just before the tab is selected and cleared in onPageSelected, so it only
     * describes the selection that follows it.
     */
    private var tabClicked = false

    /**
     * Kept so a rebind can remove the listener added by the previous bind. Without it, each reuse
     * of the holder would add another listener and log every page change several times.
     */
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null

    companion object {

        /**
         * Each tab carries its index in the view tag set by setupTabs. Selecting that tab moves
         * the pager, which fires onPageSelected while tabClicked is already true.
         */
        private fun onTabClick(holder: DiscoveryTabViewHolder, v :View) {
            holder.tabClicked = true
            val index = v.tag as Int
            val tab = holder.tabLayout.getTabAt(index)
            tab?.select()
        }

        private fun onAllClick(holder: DiscoveryTabViewHolder, data: List<MainBoard>, view: View) {
            AppAnalytics.logEvent(AnalyticsEvents.hotRankMoreClick, null)
            val index = holder.tabLayout.selectedTabPosition
            // An out-of-range selection, such as -1 when no tab is selected, gives a null board,
            // so a null url is passed to the router.
            val info = if (index < 0 || index >= data.size) null else data[index]
            val url = info?.url
            UriRouter.open(holder.itemView.context, url)
        }
    }

    init {
        this.tabLayout = itemView.findViewById(R.id.discovery_tab_layout)!!
        this.viewPager = itemView.findViewById(R.id.discovery_view_pager)!!
        this.indicatorView = itemView.findViewById(R.id.indicator)!!
        this.pagerIndicatorView = itemView.findViewById(R.id.pager_indicator_view)!!
        this.allButton = itemView.findViewById(R.id.tv_all)!!
    }

    // Gives every tab a custom text view; a click on its parent marks the change as a tab click.
    private fun setupTabs(defaultFontColor: String?) {

        // The colour comes from the first board's colour string, with the yellow text colour
        // resource passed as the fallback to parseColorOr. Every tab gets this same colour.
        val defaultFontColor = StringUtils.parseColorOr(defaultFontColor, ContextCompat.getColor(itemView.context, R.color.color_text_yellow))
        val dp10 = DensityUtils.dpToPx(1f, itemView.context)

        val count = tabLayout.tabCount
        for (i in 0 until count) {
            val textView = TextView(itemView.context)
            textView.maxLines = 1
            textView.isSingleLine = true
            textView.textSize = 14f
            textView.setTextColor(defaultFontColor)
            textView.gravity = Gravity.CENTER
            textView.setPadding(dp10, 0, dp10, 0)
            textView.layoutParams = LinearLayout.LayoutParams(-1, -1)

            val tab = tabLayout.getTabAt(i)
            tab?.let {
                it.customView = textView
                val origTabView = it.customView
                // Once the custom view is set, its parent is the tab's own view, so the index tag
                // and click listener cover the whole tab and not only the text.
                val customTabView = origTabView!!.parent as View
                customTabView.tag = i
                customTabView.setOnClickListener { view ->
                    onTabClick(this,view)
                }
            }
        }
   }

    fun bind(fragment: BaseFragment, data: List<MainBoard>) {
        val mgr = fragment.childFragmentManager

        val adapter = MainBoardPagerAdapter(mgr)
        // The dot indicator gets one page per board and starts on the first page only when a board
        // exists. An empty list leaves no page selected.
        pagerIndicatorView.setPageCount(data.size)
        if (data.isNotEmpty()) {
            pagerIndicatorView.setSelectedPage(0)
        }
        viewPager.offscreenPageLimit = 1
        viewPager.setNeedTouchScroll(true)
        viewPager.adapter = adapter
        adapter.setData(data)
        // setupWithViewPager builds the tabs from the adapter's page titles. The adapter's data
        // must therefore be set before this call, and the custom tab views applied after it.
        tabLayout.setupWithViewPager(viewPager)
        // With no boards there are no tabs to style, and data[0] would not exist.
        if (data.isNotEmpty()) {
            setupTabs(data[0].tag_text_color)
        }

        indicatorView.setupWithTabLayout(tabLayout)
        indicatorView.setupWithViewPager(viewPager)

        pageChangeListener?.let { viewPager.removeOnPageChangeListener(it) }
        val listener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // logs whether the page was reached by a tab click or by swiping
                val logEvent = if (tabClicked) AnalyticsEvents.hotRankClick else AnalyticsEvents.hotRankSlide
                val bundle = Bundle()
                // The page title becomes the logged type. The non-null assertion requires the
                // adapter to return a title for every position.
                bundle.putString("type", adapter.getPageTitle(position)!!.toString());
                AppAnalytics.logEvent(logEvent, bundle)

                // Reset after logging so that a later swipe is not counted as a tab click.
                tabClicked = false
                pagerIndicatorView.setSelectedPage(position)
            }

            override fun onPageScrollStateChanged(position: Int) {}
        }
        pageChangeListener = listener
        viewPager.addOnPageChangeListener(listener)

        // Replaced on each bind so the button reads the current data list.
        allButton.setOnClickListener{ v ->
            onAllClick(this, data, v)
        }
    }
}
