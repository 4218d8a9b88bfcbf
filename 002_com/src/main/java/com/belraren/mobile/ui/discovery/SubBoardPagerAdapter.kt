/*
 * Pages one PopularBoardFragment per SubBoardItem. Each fragment gets its board and the shared
 * empty flag directly through setData, not through arguments.
 */
package com.belraren.mobile.ui.discovery

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import app.log.StringUtils
import com.belraren.mobile.model.discovery.SubBoardItem

class SubBoardPagerAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(
        fm
    ) {

    private val boards: MutableList<SubBoardItem> =
        ArrayList()
    private var emptyState = false

    /**
     * An empty list is ignored and the current boards stay. Otherwise all boards are replaced and
     * the pager refreshes.
     */
    fun setData(data: List<SubBoardItem>) {
        if(data.isEmpty()) {
            return
        }
        if (!StringUtils.isEmptyCollection(boards)) {
            boards.clear()
        }
        boards.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * This does not refresh any page. The flag reaches only fragments that getItem builds
     * afterwards.
     */
    fun setEmptyState(state: Boolean) {
        emptyState = state
    }

    fun isEmptyState(): Boolean = emptyState

    override fun getItem(position: Int): Fragment {
        val fragment = PopularBoardFragment()
        fragment.setData(
            isEmptyState(),
            boards[position]
        )
        return fragment
    }

    override fun getCount(): Int = boards.size

    /**
     * POSITION_NONE makes the pager drop every page on each notifyDataSetChanged and ask getItem
     * again.
     */
    override fun getItemPosition(`object`: Any): Int = PagerAdapter.POSITION_NONE

    // The holder makes a new adapter on every bind; an id per board object keeps a cached page of
    // an older board from being taken for this one.
    override fun getItemId(position: Int): Long =
        (System.identityHashCode(boards[position]).toLong() shl 32) or position.toLong()


    override fun getPageTitle(position: Int): CharSequence? =
        boards.getOrNull(position)?.name ?: " "

}
