package com.belraren.mobile.ui.video.view;

import android.view.View;

/**
 * The interface defines the operations of GestureHandler on the controlling layout.
 *
 */
interface GestureHost {

    /**
     * Update the scroll position of the controlling layout.
     *
     * @param scrollX The current horizontal position in pixels.
     */
    void updateScrollPosition(int scrollX);

    /**
     * Set the GestureState of the controlling layout.
     *
     * @param state The target state.
     */
    void setGestureState(GestureState state);

    /**
     * Set the state of the right nav page.
     * @param state the target state.
     */
    void setRightNavState(RightNavState state);

    /**
     * Return the flag indicating whether the controlling layout is playing animation or not.
     *
     * @return true, if the controlling layout is playing animation.
     */
    boolean isAnimating();

    /**
     * Return the GestureState of the controlling layout.
     */
    GestureState getGestureState();

    /**
     * Handle the page settle.
     */
    void onPageSettled();

    /**
     * The listener to notify the update on the current GestureState.
     *
     * @param state The target state.
     */
    void notifyGestureState(GestureState state);

    /**
     * The listener to notify the update on the right nav page state.
     *
     * @param state The target state.
     */
    void notifyRightNavState(RightNavState state);

    /**
     * Update the offset of the videos and refresh the controlling layout.
     *
     * @param xOffset The scroll progress, from 0 to 1.
     * @param pos     The current scroll position in pixels.
     */
    void updateVideoOffset(float xOffset, int pos);

    /**
     * Return the GestureHost view itself.
     *
     * @return The GestureHost view.
     */
    View getView();
}
