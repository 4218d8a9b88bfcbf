package com.belraren.mobile.ui.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * The vertical video pager: a ViewPager whose pages are laid over one another and moved up and
 * down, with the touch axes swapped, so a vertical swipe changes the page. It reports its
 * vertical scroll to a ScrollListener, lets a PagerListener keep a touch for itself (an ad
 * banner), and can lock vertical paging.
 */
public class VerticalViewPager extends ViewPager {

    /** Told of the vertical scroll, in pixels: x and y. */
    public interface ScrollListener {
        void onScroll(int scrollX, int scrollY);
    }

    /** Lets the page host keep a touch from the pager. */
    public interface PagerListener {
        boolean onInterceptTouch(MotionEvent event);
    }

    private ScrollListener scrollListener;
    private PagerListener pagerListener;
    private boolean verticalScrollEnabled = true;
    private final PageTransformer transformer = new VerticalPageTransformer();

    public VerticalViewPager(@NonNull Context context) {
        this(context, null);
    }

    public VerticalViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, transformer);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setPagerListener(PagerListener listener) {
        this.pagerListener = listener;
    }

    public void setVerticalScrollEnable(boolean enabled) {
        this.verticalScrollEnabled = enabled;
    }

    public boolean isVerticalScrollEnable() {
        return verticalScrollEnabled;
    }

    /** Up is possible past the first page, down before the last. */
    @Override
    public boolean canScrollVertically(int direction) {
        if (getAdapter() == null) {
            return false;
        }
        if (direction < 0) {
            return getCurrentItem() > 0;
        }
        return getCurrentItem() < getAdapter().getCount() - 1;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return false;
    }

    /**
     * The pages that a change of the list makes are transformed before they are laid out (each at
     * left 0): once they have their place, they are transformed again.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = 0; width > 0 && i < getChildCount(); i++) {
            View child = getChildAt(i);
            transformer.transformPage(child, (float) (child.getLeft() - getScrollX()) / width);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null && getWidth() > 0) {
            // the pages move along x inside the pager; on screen that distance is vertical
            scrollListener.onScroll(0, (int) ((long) l * getHeight() / getWidth()));
        }
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        float newX = height == 0 ? 0 : (ev.getY() / height) * width;
        float newY = width == 0 ? 0 : (ev.getX() / width) * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!verticalScrollEnabled) {
            return false;
        }
        if (pagerListener != null && pagerListener.onInterceptTouch(ev)) {
            return false;
        }
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!verticalScrollEnabled) {
            return false;
        }
        return super.onTouchEvent(swapXY(ev));
    }

    /** Moves each page along y by its position, so pages follow one another vertically. */
    private static class VerticalPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(@NonNull View view, float position) {
            if (position < -1 || position > 1) {
                view.setAlpha(0f);
            } else {
                view.setAlpha(1f);
                view.setTranslationX(view.getWidth() * -position);
                view.setTranslationY(position * view.getHeight());
            }
        }
    }
}
