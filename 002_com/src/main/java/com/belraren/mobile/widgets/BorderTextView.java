/*
 * A text view whose background is a GradientDrawable rectangle built from the fields for corner
 * radius, stroke width, stroke color and fill color. The fields start with code defaults, and XML
 * attributes overwrite them in the constructors. Every setter rebuilds the whole drawable, so the
 * border and the fill always change together.
 */
package com.belraren.mobile.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.belraren.shortvideo.R;

public class BorderTextView extends AppCompatTextView {
    private final int initialFlag = 0x1;
    private float borderRadius = Integer.MIN_VALUE;
    private int borderWidth = 1;
    private int borderColor = Color.BLACK;
    private int backgroundColor = Color.TRANSPARENT;
    private int paddingTop = 2;
    private int paddingBottom = 2;
    private int paddingLeft = 4;
    private int paddingRight = 4;

    private void applyAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet,
                    R.styleable.BorderTextView,
                    0, 0);

            try {
                // When an attribute set is present, a missing attribute yields the default given
                // here: radius 0 and color 0. Color 0 is fully transparent, not the black of the
                // field initializer.
                borderRadius = typedArray.getDimension(R.styleable.BorderTextView_btv_borderRadius, 0);
                // The cast truncates, so a 1.5 px width becomes 1.
                borderWidth = (int) typedArray.getDimension(R.styleable.BorderTextView_btv_borderWidth, 1);
                borderColor = typedArray.getColor(R.styleable.BorderTextView_btv_borderColor, 0);
                backgroundColor = typedArray.getColor(R.styleable.BorderTextView_btv_backgroundColor, 0);

                int padding = (int) typedArray.getDimension(R.styleable.BorderTextView_btv_padding, 0);
                // A positive btv_padding applies to all four sides. Otherwise each side is read on
                // its own, falling back to 4 px horizontally and 2 px vertically.
                if (padding > 0) {
                    paddingLeft = paddingRight = paddingTop = paddingBottom = padding;
                } else {
                    paddingLeft = (int) typedArray.getDimension(R.styleable.BorderTextView_btv_paddingLeft, 4);
                    paddingRight = (int) typedArray.getDimension(R.styleable.BorderTextView_btv_paddingRight, 4);
                    paddingTop = (int) typedArray.getDimension(R.styleable.BorderTextView_btv_paddingTop, 2);
                    paddingBottom = (int) typedArray.getDimension(R.styleable.BorderTextView_btv_paddingBottom, 2);
                }
            } finally {
                // Recycled in finally so the TypedArray is returned even if a read throws.
                typedArray.recycle();
            }
        }

        // Runs after the super constructor has applied android:padding, so these values replace
        // it.
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        setBackgroundDrawable(getBackgroundDrawable());
    }

    private void refreshBackground() {
        setBackgroundDrawable(getBackgroundDrawable());
    }

    private Drawable getBackgroundDrawable() {
        // A new drawable is built each time, because the fields are read only when it is created.
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(borderRadius);
        gd.setColor(backgroundColor);
        gd.setStroke(borderWidth, borderColor);
        return gd;
    }

    public BorderTextView(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public BorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public BorderTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    /**
     * Overridden so that a plain color changes only the fill and keeps the rounded border, instead
     * of replacing the whole background.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        refreshBackground();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        refreshBackground();
    }

    public void setBorderRadius(float borderRadius) {
        this.borderRadius = borderRadius;
        refreshBackground();
    }
}
