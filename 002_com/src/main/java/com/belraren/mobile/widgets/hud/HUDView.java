package com.belraren.mobile.widgets.hud;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A full-size loading cover: a spinner centred over a transparent background that takes the
 * touches meant for the views below it. Layouts may hold one directly; LoadingHud adds one on
 * demand.
 */
public class HUDView extends FrameLayout {

    public HUDView(Context context) {
        this(context, null);
    }

    public HUDView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        ProgressBar progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Dims what is below by the given fraction, 0 for none.
     */
    public void setDimAmount(float amount) {
        setBackgroundColor(((int) (amount * 255) & 0xff) << 24);
    }
}
