package com.belraren.mobile.widgets;

import android.graphics.drawable.Drawable;

/**
 * An icon inside text, centred on the line like DrawableSpan.
 */
public class IconSpan extends DrawableSpan {

    public IconSpan(Drawable drawable) {
        super(drawable);
    }
}
