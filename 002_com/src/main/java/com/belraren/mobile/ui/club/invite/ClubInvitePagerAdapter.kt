/*
 * Serves a fixed set of fragments to a view pager, with titles kept in a parallel list indexed by
 * page position.
 */
package com.belraren.mobile.ui.club.invite

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.belraren.mobile.ui.BaseFragment

class ClubInvitePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private val titles = ArrayList<String>()
    private val fragments = ArrayList<BaseFragment>()
    override fun getItem(i: Int): Fragment {
        return fragments[i]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }

    /**
     * Appends rather than replaces, so a second call duplicates pages. Both lists must have equal
     * length, or getPageTitle can index past the titles.
     */
    fun setItems(titles: List<String>,
                 fragments: List<BaseFragment>) {
        this.titles.addAll(titles)
        this.fragments.addAll(fragments)
    }

    /**
     * Returns the first match, or 0 when no title matches, so an unknown title selects the first
     * page.
     */
    fun indexOfTitle(title: String): Int {
        for (i in titles.indices) {
            if (titles[i] == title) return i
        }
        return 0
    }
}
