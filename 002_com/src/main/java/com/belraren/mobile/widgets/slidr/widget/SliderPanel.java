/*
 * Holds a screen's content as a draggable child and feeds a ViewDragHelper from the touch stream.
 * A drag can start only from the left edge, on the content view. It moves only horizontally
 * between 0 and the panel width, and on release it settles either at the width or back at 0. The
 * translucent flag pairs the callback's makeTranslucent at capture with restoreOpaque when the
 * content is back at 0. lock and unlock stop any drag in progress and gate both touch paths.
 */
package com.belraren.mobile.widgets.slidr.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.belraren.mobile.widgets.slidr.model.SlidrInterface;
import com.belraren.mobile.widgets.slidr.model.config.SlidrConfig;

/**
 * Holds a screen's content and lets it be dragged to the right from the left edge. Released past
 * the threshold (or flung right) it slides out and the listener's onSlideFinished closes the
 * screen; otherwise it slides back.
 */
public class SliderPanel extends FrameLayout implements SlidrInterface {

    /** Hears the slide of the panel. */
    public interface SliderListener {
        /** True keeps the panel from taking this touch. */
        boolean onInterceptSlide(MotionEvent event);

        /** percent: 0 closed to 1 fully slid out. */
        void onSlide(float percent);

        void onSlideStateChanged(int state);

        void onSlideFinished();
    }

    /**
     * The one child tryCaptureView accepts; its left edge is read to tell a finished slide from a
     * returned one.
     */
    private final View decorView;
    private final SlidrConfig config;
    private final ViewDragHelper dragHelper;
    private boolean locked;
    /**
     * Set after makeTranslucent and cleared after restoreOpaque, so neither is called twice in a
     * row.
     */
    private boolean translucent;

    public SliderPanel(Context context, View decorView, SlidrConfig config) {
        super(context);
        this.decorView = decorView;
        this.config = config;
        // A sensitivity of 1f keeps ViewDragHelper's normal touch slop.
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    @Override
    public void lock() {
        // abort stops a drag or settle where it is, so the content may stay part-way across until
        // the next drag.
        dragHelper.abort();
        locked = true;
    }

    @Override
    public void unlock() {
        dragHelper.abort();
        locked = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        SliderListener listener = config.getPanelListener();
        // A locked panel, or a listener returning true, leaves the event to the children.
        if (locked || (listener != null && listener.onInterceptSlide(ev))) {
            return false;
        }
        try {
            // Any exception from the helper counts as not intercepting, so the touch goes on to
            // the children.
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        try {
            dragHelper.processTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
        // Returning true keeps the rest of the gesture coming to the helper.
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Each frame moves the settle one step; reposting the invalidate keeps computeScroll
        // running until continueSettling returns false.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Touches that did not start at the left edge never capture the content.
            return child == decorView && dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            if (!translucent && config.getCallback() != null) {
                config.getCallback().makeTranslucent();
                translucent = true;
            }
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // On a 1080 px panel, left -40 becomes 0 and left 1200 becomes 1080.
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = getWidth();
            // With width 1080 and threshold 0.25 the cut is 270 px: release at left 300 closes,
            // and left 200 closes only if xvel is above 2000.
            boolean close = releasedChild.getLeft() > width * config.getDistanceThreshold() || xvel > 2000;
            dragHelper.settleCapturedViewAt(close ? width : 0, releasedChild.getTop());
            invalidate();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            SliderListener listener = config.getPanelListener();
            // For example, left 540 on a 1080 px panel gives 0.5; a zero width gives 0 rather than
            // a division by zero.
            float percent = getWidth() == 0 ? 0 : left / (float) getWidth();
            if (listener != null) {
                listener.onSlide(percent);
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            SliderListener listener = config.getPanelListener();
            if (listener != null) {
                listener.onSlideStateChanged(state);
            }
            if (state != ViewDragHelper.STATE_IDLE) {
                return;
            }
            // Only once the drag is idle: fully across means the slide finished, and back at 0
            // means the screen is made opaque again.
            if (decorView.getLeft() >= getWidth() && getWidth() > 0) {
                if (listener != null) {
                    listener.onSlideFinished();
                }
            } else if (decorView.getLeft() == 0 && translucent && config.getCallback() != null) {
                config.getCallback().restoreOpaque();
                translucent = false;
            }
        }
    }
}
