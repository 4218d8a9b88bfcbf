/*
 * A TextView that switches off horizontal fading edges each time it draws, so scrolled text is not
 * faded at its sides. The constructors simply pass through to AppCompatTextView.
 */
package com.belraren.mobile.ui.tour.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class NoFadingEdgeTextView extends AppCompatTextView {
    public NoFadingEdgeTextView(Context context) {
        super(context);
    }

    public NoFadingEdgeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NoFadingEdgeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setHorizontalFadingEdgeEnabled(false);
    }
}
