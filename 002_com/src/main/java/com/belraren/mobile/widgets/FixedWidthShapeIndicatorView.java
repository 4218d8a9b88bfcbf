package com.belraren.mobile.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ShapeIndicatorView whose bar has one width (20 dp) under every tab, centred on it.
 */
public class FixedWidthShapeIndicatorView extends ShapeIndicatorView {

    private final float fixedWidth;

    public FixedWidthShapeIndicatorView(Context context) {
        this(context, null);
    }

    public FixedWidthShapeIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fixedWidth = 20 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected float indicatorWidth(View tabView) {
        return fixedWidth;
    }
}
