/*
 * Pages a list of BaseFragment instances through FragmentPagerAdapter, and the page count comes
 * from the fragment list. The titles array needs at least as many entries as there are fragments,
 * or getPageTitle throws ArrayIndexOutOfBoundsException.
 */
package com.belraren.mobile.ui.personal;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.belraren.mobile.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ProfilePageAdapter extends FragmentPagerAdapter {

    private String[] titles = {"我的作品 0", "喜欢 0"};
    private List<BaseFragment> fragments = new ArrayList<>();

    public ProfilePageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    public void setTitles(String[] titles) {
        // Does not notify the pager, so new titles appear only when the pager next reads them.
        this.titles = titles;
    }

    public void setFragments(List<BaseFragment> fragments) {
        // The list is used as given rather than copied, and the pager is told to refresh.
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    public BaseFragment getFragment(int position) {
        return fragments.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
