package com.belraren.mobile.ui.video.view;

/**
 * The listener listens on the update of the controlling layout.
 *
 */
public interface RightNavListener {
    /**
     * Notify the listener when the right nav state changes.
     *
     * @param state The new target state.
     */
    void onRightNavStateChanged2(RightNavState state);
    /**
     * Notify the listener when the view of right nav is requested to show.
     *
     * @param state The target state about to scroll to.
     */
    void onRightNavRequested(RightNavState state);

    /**
     * Notify the listener when the offset of the controlling layout changed.
     */
    void onRightNavOffset(float offset, int state);
}
