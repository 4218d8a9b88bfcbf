/*
 * A callback that receives a keyboard height in pixels and a Configuration orientation constant.
 */
package com.belraren.mobile.widgets.keyboard;

public interface OnKeyboardHeightListener {
    void onKeyboardHeightChanged(int height, int orientation);
}
