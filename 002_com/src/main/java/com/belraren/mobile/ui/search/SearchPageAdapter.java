/*
 * Supplies the pages and tab titles for the search screen's pager. The page count and page
 * fragments come from the list passed to setFragments. Titles are read by position from a
 * four-entry default array or from one given through setTitles.
 */
package com.belraren.mobile.ui.search;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchPageAdapter extends FragmentPagerAdapter {

    private String[] titles = {"用戶", "音樂", "話題", "影片"};
    /**
     * The list starts empty, so getCount returns 0 until setFragments is called.
     */
    private List<SearchBaseFragment> fragments = new ArrayList<>();

    public SearchPageAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    public void setFragments(List<SearchBaseFragment> fragments) {
        this.fragments = fragments;
    }

    public SearchBaseFragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles must have at least as many entries as there are fragments, because getCount
        // follows the fragment list.
        return titles[position];
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
