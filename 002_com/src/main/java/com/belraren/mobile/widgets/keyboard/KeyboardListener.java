package com.belraren.mobile.widgets.keyboard;

/**
 * Told of soft keyboard height changes (height 0 when hidden).
 */
public interface KeyboardListener {
    default void onKeyboardHeightChanged(int height, int orientation) {
    }
}
