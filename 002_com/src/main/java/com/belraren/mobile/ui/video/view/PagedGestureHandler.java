/*
 * Pages the host view horizontally between two resting positions, scrollX 0 and scrollX equal to
 * the screen width. Drags move the view directly. On release, a VelocityTracker picks the target
 * and a Scroller animates to it; the host must call computeScroll each frame to advance that
 * animation. Every settle or drag position goes through dispatchScrollPosition, which reports the
 * position to the host and maps the two ends to gesture states.
 */
package com.belraren.mobile.ui.video.view;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.Scroller;

import androidx.core.view.ViewCompat;

import app.util.AnalyticsEvents;
import app.util.AppAnalytics;
import app.util.ScreenMetrics;

/**
 * The gesture handler for the horizontal scroll between the video page and the personal page.
 *
 */
class PagedGestureHandler implements GestureHandler {
    /**
     * The unit of velocity.
     */
    private static final int VELOCITY_UNIT = 1000;
    /**
     * The velocity above which a fling settles the page.
     */
    private static final int MAX_FLING_VELOCITY = 1000;
    /**
     * The duration for page scrolling.
     */
    private static final int SCROLL_DURATION_MS = 400;
    /**
     * The minimum duration of scrolling.
     */
    private static final int MIN_DURATION_MS = 100;

    private GestureHost host;
    private Scroller scroller;
    /**
     * Read once from the screen width at construction; both resting positions and the half-way
     * threshold derive from it.
     */
    private int pageWidth;
    /**
     * Exists only while handled events keep arriving; it is recycled on release or on any
     * unhandled event.
     */
    private VelocityTracker velocityTracker;
    private boolean enabled = true;

    public PagedGestureHandler(GestureHost host) {
        this.host = host;
        scroller = new Scroller(this.host.getView().getContext());
        pageWidth = ScreenMetrics.getInstance().getScreenWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event, boolean handled) {
        // An unhandled event drops the tracker, so a later release with no tracker returns false
        // without starting a settle animation.
        if (handled) {
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);
        } else {
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
        }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                VelocityTracker velocityTracker = this.velocityTracker;
                if (velocityTracker == null) {
                    return false;
                }
                // A unit of 1000 makes getXVelocity return pixels per second.
                velocityTracker.computeCurrentVelocity(VELOCITY_UNIT);
                int startScrollX = host.getView().getScrollX();
                int endScrollX;
                float vX = velocityTracker.getXVelocity();
                // ratio from scroll distance to duration
                float veloReatio = (float) SCROLL_DURATION_MS / pageWidth;
                // A fast fling ignores position: a positive velocity settles to 0, anything else
                // to pageWidth. endScrollX is the distance to scroll, not a position; e.g. start
                // 300 and vX 1500 give -300, ending at 0.
                if (Math.abs(vX) > MAX_FLING_VELOCITY) {
                    endScrollX = vX > 0 ? 0 - startScrollX : pageWidth - startScrollX;
                } else {
                    // A slow release settles to pageWidth past half a page, else to 0; e.g. width
                    // 1080 and start 600 give 600 > 540, so the delta is 480 and the end is 1080.
                    endScrollX = Math.abs(startScrollX) > pageWidth / 2 ? pageWidth - startScrollX : 0 - startScrollX;
                }
                // The duration scales at 400 ms per full page width, with a floor of 100 ms; a
                // delta of 480 on width 1080 gives about 177 ms, and a delta of 0 gives 100 ms.
                int durationMs = (int) Math.max(Math.abs(endScrollX * veloReatio), MIN_DURATION_MS);
                scroller.startScroll(startScrollX, 0, endScrollX, 0, durationMs);
                host.getView().invalidate();
                // start plus delta is the resting position, 0 or pageWidth, reported as soon as
                // the animation starts rather than when it ends.
                int moveX = startScrollX + endScrollX;
                dispatchScrollPosition(moveX);
                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
                break;
        }

        // The handled flag is returned unchanged, even when a settle was started.
        return handled;
    }

    @Override
    public void reset() {
        // do nothing
    }

    private void notifyPageSettled() {
        host.onPageSettled();
    }

    @Override
    public void onStateChanged(GestureState targetState) {
        if (targetState == GestureState.PROFILE) {
            onScrollToPage(GestureProxyLayout.ScrollablePage.PERSONAL);
        }
    }

    @Override
    public void onDrag(float posDelta) {
        scrollByDelta(posDelta);
    }

    /**
     * Moves only when the new position lies in (0, pageWidth]; otherwise nothing scrolls or is
     * reported, and the method returns false. The cast truncates the delta, so sub-pixel deltas
     * are dropped on each call.
     */
    public boolean scrollByDelta(float posDelta) {
        int startScrollX = host.getView().getScrollX();
        int deltaX = (int) posDelta;
        int endScrollX = startScrollX + deltaX;
        boolean dragged = false;
        if (endScrollX > 0) {
            if (endScrollX <= pageWidth) {
                host.getView().scrollTo(endScrollX, 0);
                dispatchScrollPosition(endScrollX);
                dragged = true;
            }
        }
        return dragged;
    }

    @Override
    public void computeScroll() {
        // postInvalidateOnAnimation requests another frame, so the host keeps calling this method
        // until the Scroller reports it has finished.
        if (scroller.computeScrollOffset()) {
            host.getView().scrollTo(scroller.getCurrX(), scroller.getCurrY());
            ViewCompat.postInvalidateOnAnimation(host.getView());
        }
    }

    @Override
    public void startGesture(ScrollingGesture gesture) {
        // The direction argument is not used; any gesture notifies the host that the page settled
        // and logs an analytics event tagged with its source.
        notifyPageSettled();

        Bundle bundle = new Bundle();
        bundle.putString("from", "video_clip");
        AppAnalytics.logEvent(AnalyticsEvents.viewAuthorInfo, bundle);
    }

    @Override
    public void onScrollToPage(GestureProxyLayout.ScrollablePage page) {
        // VIDEO targets position 0 and PERSONAL targets pageWidth; any other page gets a zero
        // delta and stays put. The duration is a fixed 400 ms, and only PERSONAL notifies
        // onPageSettled, at the start of the animation.
        int startScrollX = host.getView().getScrollX();
        int endScrollX;
        if (page == GestureProxyLayout.ScrollablePage.VIDEO) {
            endScrollX = 0 - startScrollX;
        } else if (page == GestureProxyLayout.ScrollablePage.PERSONAL) {
            endScrollX = pageWidth - startScrollX;
        } else {
            endScrollX = 0;
        }
        scroller.startScroll(startScrollX, 0, endScrollX, 0, SCROLL_DURATION_MS);
        host.getView().invalidate();
        if (page == GestureProxyLayout.ScrollablePage.PERSONAL) {
            notifyPageSettled();
        }

        int moveX = startScrollX + endScrollX;
        dispatchScrollPosition(moveX);
    }

    /**
     * Position 0 reports RIGHT_NAV_ON and position pageWidth reports PROFILE; in-between positions
     * only update the host's scroll position.
     */
    private void dispatchScrollPosition(int moveX) {
        if (moveX == 0) {
            host.notifyGestureState(GestureState.RIGHT_NAV_ON);
        } else if (moveX == pageWidth) {
            host.notifyGestureState(GestureState.PROFILE);
        }
        host.updateScrollPosition(moveX);
    }

    @Override
    public boolean isIdle() {
        // Reports idle regardless of whether the Scroller is still running.
        return true;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
