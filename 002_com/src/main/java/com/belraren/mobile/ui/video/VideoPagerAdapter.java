/*
 * Feeds a view pager three pages held in a sparse array: a category menu at 0, a followee feed at
 * 1 and a video player at 2. The player is built up front, given the user-info callback and
 * registered with the gesture layout. setPrimaryItem records the current page, which keyboard
 * height changes and isCurrent use. instantiateItem swaps in a fragment that the fragment manager
 * supplies in place of a prebuilt one.
 */
package com.belraren.mobile.ui.video;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.category.CategoryMenuFragment;
import com.belraren.mobile.ui.feed.model.FolloweeFeedInfo;
import com.belraren.mobile.ui.feed.view.FeedFragment;
import com.belraren.mobile.ui.video.base.BaseVideoFragment;
import com.belraren.mobile.ui.video.view.GestureProxyLayout;
import com.belraren.mobile.widgets.keyboard.OnKeyboardHeightListener;

public class VideoPagerAdapter extends FragmentPagerAdapter implements OnKeyboardHeightListener {

    /**
     * Last BaseFragment passed to setPrimaryItem; null until one arrives.
     */
    private BaseFragment currentFragment;
    /**
     * Stays -1 until setPrimaryItem has been called once.
     */
    private int currentPosition = -1;
    /**
     * Keyed by pager position; its size is the page count, so keys must run from 0 to size minus
     * one.
     */
    private SparseArray<BaseFragment> fragments;
    private FragmentManager fragmentManager;
    private GestureProxyLayout gestureLayout;
    private UserInfoCallback userInfoCallback;


    public VideoPagerAdapter(FragmentManager fm, GestureProxyLayout layout, UserInfoCallback userInfoCallback) {
        super(fm);
        this.fragmentManager = fm;
        this.gestureLayout = layout;
        this.userInfoCallback = userInfoCallback;

        BaseVideoFragment videoFragment = new VideoPlayerFragment();
        videoFragment.setStatusListener(userInfoCallback);
        gestureLayout.showPage(videoFragment);

        fragments = new SparseArray<>();
        fragments.put(0, new CategoryMenuFragment());
        fragments.put(1, FeedFragment.newInstance(new FolloweeFeedInfo()));
        fragments.put(2, videoFragment);
    }

    /**
     * Compares by identity; returns false while no page is primary, even for a null argument.
     */
    public boolean isCurrent(BaseFragment fragment) {
        if (currentFragment == null) {
            return false;
        }
        return fragment == currentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object instanceof BaseFragment) {
            currentFragment = (BaseFragment) object;
        }
        // Updated on every call, even when the object is not a BaseFragment and currentFragment
        // keeps its old value.
        currentPosition = position;
    }

    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void onKeyboardHeightChanged(int height, int offsetY) {
        // Changes are dropped while no page is primary.
        if (currentFragment != null) {
            currentFragment.onKeyboardHeightChanged(height, offsetY);
        }
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base adapter reuses a fragment the manager already holds for this position's tag, so
        // the result can differ from the one built in the constructor.
        Object item = super.instantiateItem(container, position);
        if (item instanceof BaseFragment && item != fragments.get(position)) {
            // showPage stops the replaced page listening to the gesture layout
            fragments.put(position, (BaseFragment) item);
            if (item instanceof BaseVideoFragment) {
                BaseVideoFragment videoFragment = (BaseVideoFragment) item;
                // A fragment supplied this way has not had the callback set, so it is wired here
                // as the constructor does.
                videoFragment.setStatusListener(userInfoCallback);
                gestureLayout.showPage(videoFragment);
            }
        }
        return item;
    }

    @Override
    public BaseFragment getItem(int position) {
        // Returns null for a position with no key.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // Fixed at three, since the array is filled only in the constructor and replacements reuse
        // existing keys.
        return fragments.size();
    }
}
