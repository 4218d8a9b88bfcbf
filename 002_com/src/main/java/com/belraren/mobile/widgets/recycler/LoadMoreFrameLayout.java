/*
 * A FrameLayout whose measured width fills the width its parent offers.
 */
package com.belraren.mobile.widgets.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LoadMoreFrameLayout extends FrameLayout {
    public LoadMoreFrameLayout(@NonNull Context context) {
        super(context);
    }

    public LoadMoreFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Turns an AT_MOST or UNSPECIFIED width into EXACTLY with the same size, so the layout
        // fills rather than wraps its children; the height spec passes through unchanged.
        int w = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        super.onMeasure(w, heightMeasureSpec);
    }
}
