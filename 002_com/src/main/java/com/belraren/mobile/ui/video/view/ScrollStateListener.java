package com.belraren.mobile.ui.video.view;

/**
 * The listener listens on the update of the controlling layout.
 *
 */
interface ScrollStateListener {
    /**
     * Notify the listener when the scroll position changes.
     */
    void onScrollChanged(int page);

    /**
     * Notify the listener when the scrolling ends.
     */
    void onScrollEnd();

}
