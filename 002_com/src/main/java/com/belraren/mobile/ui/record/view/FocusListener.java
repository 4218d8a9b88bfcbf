/*
 * Callbacks reporting a focus rectangle, focused state and offset changes.
 */
package com.belraren.mobile.ui.record.view;

import android.graphics.Rect;

public interface FocusListener {
    void onFocusRectChanged(Rect rect);

    void setFocused(boolean focused);

    void onOffsetChanged(float offset);
}
