/*
 * Draws a pill-shaped bar under the TabLayout's tabs, placed from the tab views in the layout's
 * first child. With a pager attached, the bar follows its scroll callbacks (a position plus a
 * fractional offset); otherwise it follows tab selections. Each path only updates position and
 * positionOffset and invalidates, so onDraw recomputes the bar. Nothing is drawn until
 * setupWithTabLayout has been called.
 */
package com.belraren.mobile.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * A rounded bar drawn under the selected tab of a TabLayout, sliding with the ViewPager as it
 * scrolls. It is laid out below (or over) the TabLayout with the same left edge and width.
 */
public class ShapeIndicatorView extends View implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * The tab the bar starts from; positionOffset, from 0 up to 1, is how far it has slid toward
     * the next tab.
     */
    private int position;
    private float positionOffset;

    public ShapeIndicatorView(Context context) {
        this(context, null);
    }

    public ShapeIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setupWithTabLayout(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
        // The TabLayout's own indicator is hidden so that only this bar shows.
        tabLayout.setSelectedTabIndicatorHeight(0);
        tabLayout.addOnTabSelectedListener(this);
        // getSelectedTabPosition returns -1 when no tab is selected, so it is clamped to 0.
        position = Math.max(tabLayout.getSelectedTabPosition(), 0);
        positionOffset = 0;
        invalidate();
    }

    public void setupWithViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        position = viewPager.getCurrentItem();
        positionOffset = 0;
        invalidate();
    }

    /**
     * Back to the pager's (or else the tab layout's) current page, for when the tabs are rebuilt.
     */
    public void reset() {
        if (viewPager != null) {
            position = viewPager.getCurrentItem();
        } else if (tabLayout != null) {
            position = Math.max(tabLayout.getSelectedTabPosition(), 0);
        } else {
            position = 0;
        }
        positionOffset = 0;
        invalidate();
    }

    /**
     * The bar width for a tab view of the given width: the full tab here.
     */
    protected float indicatorWidth(View tabView) {
        return tabView.getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabLayout == null || tabLayout.getChildCount() == 0) {
            return;
        }
        // The first child is taken as the strip holding one view per tab; a position past its
        // children draws nothing.
        ViewGroup strip = (ViewGroup) tabLayout.getChildAt(0);
        View tab = strip.getChildAt(position);
        if (tab == null) {
            return;
        }
        float center = tab.getLeft() + tab.getWidth() / 2f;
        float width = indicatorWidth(tab);
        View next = strip.getChildAt(position + 1);
        if (next != null && positionOffset > 0) {
            float nextCenter = next.getLeft() + next.getWidth() / 2f;
            // Centre and width move linearly toward the next tab; e.g. centres 60 and 180 with
            // offset 0.25 give 90.
            center += (nextCenter - center) * positionOffset;
            width += (indicatorWidth(next) - width) * positionOffset;
        }
        // Tab positions are in the strip's scrolled coordinates; subtracting the scroll maps them
        // into this view, which shares the TabLayout's left edge.
        center -= tabLayout.getScrollX();
        // A radius of half the height gives fully round ends.
        float radius = getHeight() / 2f;
        rect.set(center - width / 2f, 0, center + width / 2f, getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (tab == null) {
            return;
        }
        // With a pager attached, onPageScrolled drives the position, so a tab tap only redraws
        // here.
        if (viewPager == null) {
            position = tab.getPosition();
            positionOffset = 0;
        }
        invalidate();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Once scrolling settles, the bar snaps to the pager's current item and any leftover
        // fractional offset is cleared.
        if (state == ViewPager.SCROLL_STATE_IDLE && viewPager != null) {
            position = viewPager.getCurrentItem();
            positionOffset = 0;
            invalidate();
        }
    }
}
