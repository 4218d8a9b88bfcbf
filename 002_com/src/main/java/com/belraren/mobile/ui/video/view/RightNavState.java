package com.belraren.mobile.ui.video.view;

/**
 * Whether the right-side works panel is open.
 */
public enum RightNavState {
    OPEN, CLOSE
}
