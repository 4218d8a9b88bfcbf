package com.belraren.mobile.ui.video.view;

/**
 * The direction of a fling or drag that GestureProxyLayout reports to its listeners. NONE means
 * no gesture is running.
 */
public enum ScrollingGesture {
    NONE, LEFT, RIGHT, UP, DOWN
}
