package com.belraren.mobile.widgets;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Small view operations: clipping to rounded corners and asking for a new layout pass.
 */
public class ViewHelper {

    /**
     * Clips the view and its children to a rounded rectangle of the given radius in pixels.
     */
    public static void setCornerRadius(View view, final float radius) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }

    /**
     * Lays the view out again and redraws it, its outline included.
     */
    public static void refreshLayout(View view) {
        view.requestLayout();
        view.invalidateOutline();
        view.invalidate();
    }
}
