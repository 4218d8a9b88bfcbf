/*
 * Serves a list of topic pages and their titles by position. Both arrive through setters and are
 * kept as given, not copied. The titles array needs an entry for every page, because getPageTitle
 * indexes it directly. Until setFragments is called, the count is zero.
 */
package com.belraren.mobile.ui.topic;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TopicPagerAdapter extends FragmentPagerAdapter {
    private List<BaseTopicFragment> fragments;
    private String[] titles;

    public TopicPagerAdapter(FragmentManager fm) {
        super(fm);
        fragments = new ArrayList<>();
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    public void setFragments(List<BaseTopicFragment> fragments) {
        this.fragments = fragments;
    }

    @Override
    public BaseTopicFragment getItem(int i) {
        return fragments.get(i);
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
