/*
 * Drives the home ViewPager with a VideoPagerAdapter that shares the gesture layout and user-info
 * callback. It keeps every page alive off-screen and starts on page 2. On each selection it first
 * locks or unlocks the gesture layout for the new page and then tells the PageChangeListener.
 * selectTab calls the fragment's onPageSelected hook on the current page, or on another page when
 * smooth is true, and moves the pager only for a page that is not current.
 */
package com.belraren.mobile.ui;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.belraren.mobile.ui.video.UserInfoCallback;
import com.belraren.mobile.ui.video.VideoPagerAdapter;
import com.belraren.mobile.ui.video.view.GestureProxyLayout;
import com.belraren.mobile.widgets.keyboard.OnKeyboardHeightListener;

/**
 * Browse video feed main page
 */
public class HomePagerController implements ViewPager.OnPageChangeListener, OnKeyboardHeightListener {
    private FragmentManager fragmentManager;
    private GestureProxyLayout gestureLayout;
    private ViewPager viewPager;
    private VideoPagerAdapter pagerAdapter;
    private PageChangeListener pageListener;

    public HomePagerController(FragmentManager mgr, GestureProxyLayout layout, UserInfoCallback proxy, ViewPager viewPage, PageChangeListener listener) {
        fragmentManager = mgr;
        gestureLayout = layout;
        viewPager = viewPage;
        pageListener = listener;

        pagerAdapter = new VideoPagerAdapter(fragmentManager, gestureLayout, proxy);

        // holds all pre-created pages
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        viewPager.addOnPageChangeListener(this);
        // The gesture layout's lock state changes only through dispatchPageSelected, so it follows
        // whichever page the pager reports as selected.
        viewPager.setCurrentItem(2);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Pages 0 and 1 lock the gesture layout and page 2 unlocks it. Any other index leaves it as it
     * was.
     */
    private void dispatchPageSelected(int position) {
        switch (position) {

            case 0:
            case 1:
                gestureLayout.lock();
                break;

            case 2:
                gestureLayout.unlock();
                break;
        }
    }

    public void selectTab(int page, boolean smooth) {
        BaseFragment fragment = pagerAdapter.getItem(page);
        if (fragment == null) {
            return;
        }

        // Tapping the current page again always runs its hook, whatever smooth is. For another
        // page, smooth alone decides whether the hook runs before the pager moves.
        if (pagerAdapter.isCurrent(fragment)) {
            fragment.onPageSelected();
        } else {
            if (smooth) {
                fragment.onPageSelected();
            }
            viewPager.setCurrentItem(page);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The gesture lock is updated before the listener is told, so the listener sees the layout
        // already set for the new page.
        dispatchPageSelected(position);
        pageListener.onPageChanged(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void selectTabSilently(int position) {
        // Skips the hook only when the page changes. A current page still gets onPageSelected.
        selectTab(position, false);
    }

    public void setCurrentFragmentVisible(boolean visible) {
        Fragment fragment = pagerAdapter.getCurrentFragment();
        if (fragment != null) {
            // Only the adapter's current fragment gets the hint. The other pages keep theirs.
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
