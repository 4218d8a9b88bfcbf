package com.belraren.mobile.ui.video.view;

import android.view.MotionEvent;

/**
 * The interface defines the methods related to the interactions from user gestures.
 *
 */
interface GestureHandler {

    /**
     * Handle the user gesture.
     *
     * @param event The MotionEvent of the gesture.
     * @param handled The flag indicates whether the event is handled by the view.
     * @return true if the gesture is consumed by this handler; otherwise, return false.
     */
    boolean onTouchEvent(MotionEvent event, boolean handled);

    /**
     * Execute the scroll computation to update the offset when it changes.
     */
    void computeScroll();

    /**
     * Reset the handler to its initialized state.
     */
    void reset();

    /**
     * Update the scroll when the current GestureState changes.
     */
    void onStateChanged(GestureState targetState);

    /**
     * Scroll the layout by a pixel distance. It will check whether the scroll is in the permitted
     * range before the scroll.
     *
     * @param posDelta The distance in pixels to scroll by.
     */
    void onDrag(float posDelta);

    /**
     * Start the scrolling gesture.
     *
     * @param gesture The scrolling gesture direction.
     */
    void startGesture(ScrollingGesture gesture);

    /**
     * Scroll to the specific page.
     */
    void onScrollToPage(GestureProxyLayout.ScrollablePage page);

    /**
     * Check whether the gesture is enabled.
     */
    boolean isEnabled();

    /**
     * Set the gesture enabling status.
     */
    void setEnabled(boolean enabled);

    /**
     * Return whether the there is no animation running at this moment.
     *
     * @return true, if there is no animation.
     */
    boolean isIdle();
}
