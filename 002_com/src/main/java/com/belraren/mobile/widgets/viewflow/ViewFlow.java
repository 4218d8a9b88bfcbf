/*
 * Shows a list of views in an endlessly looping ViewPager with a dot indicator over its bottom
 * center, and can advance pages on a timer. setViewList must run before the position and
 * auto-scroll methods, since they read the adapter it creates. Page scroll callbacks feed the
 * indicator, and a Handler holding only a weak reference to the pager posts itself delayed
 * messages to move one page at a time. startAutoScroll posts the first message only when
 * autoScrolling is false, and stopAutoScroll removes pending ones.
 */
package com.belraren.mobile.widgets.viewflow;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.util.List;

public class ViewFlow extends RelativeLayout implements ViewPager.OnPageChangeListener {
    /**
     * SCROLL_DELAY_MS is the pause in milliseconds between automatic page moves.
     */
    private static final int SCROLL_MSG = 1;
    private static final int SCROLL_DELAY_MS = 5000;
    private LoopPagerAdapter adapter;
    private boolean autoScrolling;
    private AutoScrollHandler handler;
    private PageIndicator indicator;
    private ViewPager viewPager;
    private boolean initialized = false;
    private boolean enabled = false;
    private boolean visible = false;

    public ViewFlow(Context context) {
        super(context);
        autoScrolling = false;
        initLayout(context);
        // Created after initLayout because it needs the ViewPager built there.
        handler = new AutoScrollHandler(viewPager);
    }

    private void initLayout(Context context) {
        viewPager = new ViewPager(context);
        viewPager.addOnPageChangeListener(this);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(viewPager, params);

        indicator = new PageIndicator(context);
        LayoutParams indicatorParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
        indicatorParams.addRule(CENTER_HORIZONTAL);
        // 12 dp converted to pixels with the display density.
        indicatorParams.bottomMargin = (int) (12 * getResources().getDisplayMetrics().density);
        addView(indicator, indicatorParams);
    }

    public void stopAutoScroll() {
        if (autoScrolling) {
            // removeMessages drops every pending SCROLL_MSG, which ends the chain since each
            // handled message schedules the next.
            handler.removeMessages(SCROLL_MSG);
        }
        autoScrolling = false;
    }

    public int getCurrentPosition() {
        // Returns the index in the list given to setViewList, not the pager's virtual position.
        return adapter.getRealPosition(viewPager);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        visible = false;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visible = visibility == View.VISIBLE;
    }

    public void setCurrentPosition(int position) {
        // Moves within the current cycle of virtual positions with a smooth scroll; position
        // should be a valid list index.
        adapter.setRealPosition(viewPager, position);
    }

    public void setDrawable(int normalRes, int selectedRes, int spacingDp) {
        Resources.Theme theme = getContext().getTheme();
        Resources res = getResources();

        // SDK_INT > 20 means API 21 or newer, where Resources.getDrawable takes a Theme; older
        // releases only have the one-argument form.
        if (Build.VERSION.SDK_INT > 20) {
            Drawable normal = res.getDrawable(normalRes, theme);
            Drawable selected = res.getDrawable(selectedRes, theme);
            setDrawable(normal, selected, spacingDp);
        } else {
            Drawable normal = res.getDrawable(normalRes);
            Drawable selected = res.getDrawable(selectedRes);
            setDrawable(normal, selected, spacingDp);
        }
    }

    public void setViewList(List<? extends View> viewList) {
        stopAutoScroll();
        // Any earlier auto scroll is stopped first, since its message carries the old adapter's
        // count.
        adapter = new LoopPagerAdapter(viewList);
        viewPager.setAdapter(adapter);
        // Runs after setAdapter because setCurrentItem needs the pager to know the new count.
        adapter.setStartPosition(viewPager);

        // A single view or an empty list gets a non-looping count, so there is nothing to scroll
        // to.
        if (viewList.size() >= 2) {
            startAutoScroll();
        }
        indicator.setCount(viewList.size());
    }

    public void setDrawable(Drawable normal, Drawable selected, int spacingDp) {
        indicator.setDrawables(normal, selected, spacingDp);
    }


    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.autoScrolling = false;
        this.initLayout(context);
        this.handler = new AutoScrollHandler(viewPager);
    }

    public void startAutoScroll() {
        if (!autoScrolling) {
            Message msg = handler.obtainMessage();
            msg.what = SCROLL_MSG;
            // The virtual page count travels in arg1 so the handler can stop at the last virtual
            // page without reaching the adapter.
            msg.arg1 = adapter.getCount();
            // Posted only when not already scrolling, so repeated calls do not queue parallel
            // chains.
            handler.sendMessageDelayed(msg, SCROLL_DELAY_MS);
        }
        autoScrolling = true;
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

        // position is the virtual pager index; the indicator reduces it modulo the real count.
        indicator.setScrollPosition(position, positionOffset);
    }


    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class FixedDurationScroller extends Scroller {

        private boolean useFixedDuration;

        private FixedDurationScroller(Context context) {
            super(context, new LinearInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            if (useFixedDuration) {
                useFixedDuration = false;
                duration = 600;
            }
            super.startScroll(startX, startY, dx, dy, duration);
        }
    }

    private static class AutoScrollHandler extends Handler {
        /**
         * A weak reference lets the pager be collected while a delayed message is still queued.
         */
        WeakReference<ViewPager> pagerRef;

        AutoScrollHandler(ViewPager pager) {
            pagerRef = new WeakReference<>(pager);
        }

        @Override
        public void handleMessage(Message msg) {
            ViewPager viewPager = pagerRef.get();
            if (viewPager == null) {
                return;
            }
            if (msg.what == SCROLL_MSG) {
                int count = msg.arg1;
                if (viewPager == null) {
                    return;
                }
                int position = viewPager.getCurrentItem();
                // Stops rescheduling at the last virtual page; with the looping count that point
                // is far from the start position.
                if (position < count - 1) {
                    // setCurrentItem(int) scrolls smoothly, then the next move is scheduled 5000
                    // ms later with the same count.
                    viewPager.setCurrentItem(position + 1);
                    Message message = this.obtainMessage();
                    message.what = SCROLL_MSG;
                    message.arg1 = count;
                    this.sendMessageDelayed(message, SCROLL_DELAY_MS);
                }
            }
        }
    }
}
