/*
 * Drives a ViewPager backed by a VideoTabPagerAdapter built from the given FragmentManager. It
 * keeps every page alive off-screen and starts on page 0. Each page selection goes first to the
 * PageChangeListener and then to analytics, which logs pages 0 and 2. Callers can switch tabs, set
 * the visibility hint of the primary page, and forward keyboard-height changes through the
 * adapter.
 */
package com.belraren.mobile.ui;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.util.AppAnalytics;

import com.belraren.mobile.ui.video.VideoTabPagerAdapter;
import com.belraren.mobile.widgets.keyboard.OnKeyboardHeightListener;

/**
 * Club home page controller
 */
public class ClubPagerController implements ViewPager.OnPageChangeListener, OnKeyboardHeightListener {
    private ViewPager viewPager;
    private VideoTabPagerAdapter pagerAdapter;
    private PageChangeListener pageListener;

    public ClubPagerController(FragmentManager mgr, ViewPager viewPage, PageChangeListener listener) {
        viewPager = viewPage;
        pageListener = listener;

        pagerAdapter = new VideoTabPagerAdapter(mgr);

        // holds all pre-created pages
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The listener is attached before the first setCurrentItem, so selection callbacks are
        // already wired when the starting page is set.
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    private void trackPageChange(int position) {
        // Page 0 logs the trend event and page 2 logs the category event. Page 1 and any other
        // index log nothing.
        switch (position) {
            case 0:
                AppAnalytics.logEvent("club_trend_click", null);
                break;

            case 2:
                AppAnalytics.logEvent("club_category_click", null);
                break;
        }
    }

    /**
     * smooth only decides whether the fragment's onPageSelected hook runs. The pager moves only
     * when the fragment is not already current. A null fragment from the adapter ends the call
     * with no change.
     */
    public void selectTab(int page, boolean smooth) {
        BaseFragment fragment = pagerAdapter.getItem(page);
        if (fragment == null) {
            return;
        }

        if (smooth) {
            fragment.onPageSelected();
        }

        if (!pagerAdapter.isCurrent(fragment)) {
            viewPager.setCurrentItem(page);
        }
    }

    @Override
    public void onPageSelected(int position) {
        pageListener.onPageChanged(position);
        trackPageChange(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Same as selectTab without the onPageSelected hook.
     */
    public void selectTabSilently(int position) {
        selectTab(position, false);
    }

    public void setCurrentFragmentVisible(boolean visible) {
        Fragment fragment = pagerAdapter.getPrimaryFragment();
        if (fragment != null) {
            // Only the adapter's primary fragment gets the hint. The other pages keep whatever
            // hint they had.
            fragment.setUserVisibleHint(visible);
        }
    }

    public int getCurrentPosition() {
        return pagerAdapter.getCurrentPosition();
    }

    @Override
    public void onKeyboardHeightChanged(int orientation, int keyboardHeight) {
        // dispatch to child fragments
        if (pagerAdapter != null) {
            pagerAdapter.onKeyboardHeightChanged(orientation, keyboardHeight);
        }
    }

}
