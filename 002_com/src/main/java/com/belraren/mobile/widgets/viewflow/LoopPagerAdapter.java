/*
 * Makes a ViewPager page endlessly over a list of views by reporting a huge virtual count and
 * mapping each virtual position to the list with a modulo. The pager is started halfway through
 * that range, and the real index is read or moved with the same modulo arithmetic.
 */
package com.belraren.mobile.widgets.viewflow;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

class LoopPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    private static final int LOOP_FACTOR = 1000000;
    private List<? extends View> items;

    LoopPagerAdapter(List<? extends View> items) {
        this.items = items;
    }

    void setItems(List<? extends View> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    void setStartPosition(ViewPager pager) {
        int count = items.size();
        if (count >= 2) {
            // LOOP_FACTOR / 2 * count is a multiple of count, so it maps to item 0: with 3 items
            // the pager starts at 1,500,000, and 1,500,000 % 3 is 0. The list must stay at or
            // below 2147 items for count * LOOP_FACTOR to fit in an int.
            int startPosition = LOOP_FACTOR / 2 * count;
            pager.setCurrentItem(startPosition, false);
        } else {
            pager.setCurrentItem(0, false);
        }
    }

    /**
     * Large virtual count so that two or more items can be paged endlessly.
     */
    @Override
    public int getCount() {
        int count = items.size();
        if (count >= 2) {
            return count * LOOP_FACTOR;
        }
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    int getRealPosition(ViewPager pager) {
        int position = pager.getCurrentItem();
        // Requires a non-empty list; an empty one divides by zero.
        return position % items.size();
    }

    void setRealPosition(ViewPager pager, int realPosition) {
        int position = pager.getCurrentItem();
        int current = position % items.size();
        // position - current is the start of the current cycle, so the move stays within it: at
        // 1,500,004 with 3 items current is 1, and real position 2 scrolls to 1,500,005.
        pager.setCurrentItem(position - current + realPosition);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = items.get(position % items.size());
        // The same View backs every position with the same remainder, and a View can have only one
        // parent, so it is taken off its previous container first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Views are detached when they are instantiated again
    }
}
