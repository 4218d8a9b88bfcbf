/*
 * Gives a ViewPager four club fragments, created once and kept at indices 0 to 3, and records the
 * one the pager last made primary. That record answers isCurrent and getPrimaryFragment, and
 * routes keyboard height changes to the visible page only.
 */
package com.belraren.mobile.ui.video;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.club.category.CategoryFragment;
import com.belraren.mobile.ui.club.hot.HotClubFragment;
import com.belraren.mobile.ui.club.mine.MineClubFragment;
import com.belraren.mobile.ui.club.trend.ClubTrendFragment;
import com.belraren.mobile.widgets.keyboard.OnKeyboardHeightListener;

public class VideoTabPagerAdapter extends FragmentPagerAdapter implements OnKeyboardHeightListener {
    private FragmentManager fragmentManager;
    /**
     * Keys 0 to 3 are filled in the constructor, so getItem hands back the same instance each time
     * and getCount is 4.
     */
    private SparseArray<BaseFragment> fragments;
    private BaseFragment currentFragment;
    /**
     * -1 until the pager first calls setPrimaryItem.
     */
    private int currentPosition = -1;

    public VideoTabPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = new SparseArray<>();
        fragments.put(0, new ClubTrendFragment());
        fragments.put(1, new HotClubFragment());
        fragments.put(2, new CategoryFragment());
        fragments.put(3, new MineClubFragment());
    }

    public boolean isCurrent(BaseFragment fragment) {
        // Keeps isCurrent(null) from returning true before any page has become primary.
        if (currentFragment == null) {
            return false;
        }
        return fragment == currentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // A non-BaseFragment object leaves the previous fragment recorded, while the position
        // still updates.
        if (object instanceof BaseFragment) {
            this.currentFragment = (BaseFragment) object;
        }
        this.currentPosition = position;
    }

    public BaseFragment getPrimaryFragment() {
        return currentFragment;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        // Changes that arrive before any page is primary are dropped.
        if (currentFragment != null) {
            currentFragment.onKeyboardHeightChanged(height, orientation);
        }
    }

    @Override
    public BaseFragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
