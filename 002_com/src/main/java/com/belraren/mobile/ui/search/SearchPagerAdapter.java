/*
 * Feeds the search screen's pager with fragments from a replaceable list, and tab titles from a
 * parallel array that starts with five default entries.
 */
package com.belraren.mobile.ui.search;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchPagerAdapter extends FragmentPagerAdapter {

    private String[] titles = new String[]{"圈圈", "用戶", "音樂", "話題", "影片"};
    private List<SearchBaseFragment> fragments;

    public SearchPagerAdapter(FragmentManager fm) {
        super(fm);
        fragments = new ArrayList<>();
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    public void setFragments(List<SearchBaseFragment> fragments) {
        this.fragments = fragments;
    }

    @Override
    public SearchBaseFragment getItem(int position) {
        return fragments.get(position);
    }

    @androidx.annotation.Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles share the fragments' positions, so the array must have at least as many entries
        // as the fragment list or this throws.
        return titles[position];
    }

    @Override
    public int getCount() {
        // The page count follows the fragment list alone and stays zero until setFragments
        // supplies one.
        return fragments.size();
    }

}
