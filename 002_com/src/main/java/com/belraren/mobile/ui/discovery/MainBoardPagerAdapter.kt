/*
 * Feeds a ViewPager one TopVideoFragment per MainBoard and passes each board through the
 * fragment's arguments. setData swaps the list, and the pager then reads getCount and getItem.
 */
package com.belraren.mobile.ui.discovery

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.log.StringUtils
import com.belraren.mobile.model.discovery.MainBoard

class MainBoardPagerAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(fm) {
    private val boards: MutableList<MainBoard> = ArrayList()

    /**
     * An empty list is ignored and the old boards stay. Any other list replaces them wholesale.
     */
    fun setData(data: List<MainBoard>) {
        if (data.isEmpty()) {
            return
        }
        if (!StringUtils.isEmptyCollection(boards)) {
            boards.clear()
        }
        boards.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * A position past the end of the list gets a fragment built from a blank MainBoard instead of
     * an exception.
     */
    override fun getItem(position: Int): Fragment {
        return if (position < boards.size && !boards.isEmpty()) {
            TopVideoFragment.Companion.newInstance(
                boards[position]
            )
        } else {
            TopVideoFragment.Companion.newInstance(
                MainBoard()
            )
        }
    }

    override fun getCount(): Int = boards.size

    // An id per board object, as SubBoardPagerAdapter: a cached page of an older board is not reused.
    override fun getItemId(position: Int): Long =
        (System.identityHashCode(boards[position]).toLong() shl 32) or position.toLong()

    /**
     * A missing board or a null name gives a single space.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return boards.getOrNull(position)?.name ?: " "
    }

}
