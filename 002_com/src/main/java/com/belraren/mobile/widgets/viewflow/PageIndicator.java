/*
 * Draws one dot per page in a row and slides a selected dot over them as the pager scrolls.
 * setCount sizes the row and resets the selection, setScrollPosition moves the selection from
 * pager callbacks, and setDrawables swaps the dot drawables and spacing.
 */
package com.belraren.mobile.widgets.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

class PageIndicator extends View {
    private static final int DEFAULT_ITEM_DP = 12;
    private static final int DEFAULT_SPACING_DP = 8;

    private int count;
    private int currentPosition;
    private float density;
    private Drawable normalDrawable;
    private float positionOffset;
    private int spacing;
    private Drawable selectedDrawable;

    PageIndicator(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        normalDrawable = new ColorDrawable(0xFFAAAAAA);
        selectedDrawable = new ColorDrawable(0xFF333333);

        // Spacing is stored in pixels; setDrawables recomputes it from dp the same way.
        spacing = (int) (DEFAULT_SPACING_DP * density);
    }

    private int getItemWidth() {
        int width = normalDrawable.getIntrinsicWidth();
        // A ColorDrawable reports no intrinsic size, so the default dots fall back to 12 dp
        // squares.
        if (width <= 0) {
            width = (int) (DEFAULT_ITEM_DP * density);
        }
        return width;
    }

    void setDrawables(Drawable normalDrawable, Drawable selectedDrawable, int spacingDp) {
        this.normalDrawable = normalDrawable;
        this.selectedDrawable = selectedDrawable;
        spacing = (int) (density * spacingDp);

        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int padding = getItemWidth();
        int height = getItemHeight();
        int left = 0;

        for (int i = 0; i < count; ++i) {
            normalDrawable.setBounds(left, 0, left + padding, height);
            normalDrawable.draw(canvas);
            left += spacing + padding;
        }

        // The selected dot starts at one step per position plus the scroll fraction: with 24 px
        // dots and 16 px spacing, position 1 at offset 0.5 puts it at 40 * 1.5 = 60.
        left = (int) ((spacing + padding) * (currentPosition + positionOffset));
        selectedDrawable.setBounds(left, 0, left + padding, height);
        selectedDrawable.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int padding = getItemWidth();
        // No trailing gap after the last dot: 3 dots of 24 px with 16 px spacing measure (24 + 16)
        // * 3 - 16 = 104. Height comes from the normal drawable, as in onDraw.
        setMeasuredDimension(count > 0 ? (padding + spacing) * count - spacing : 0, getItemHeight());
    }

    void setCount(int numOfViews) {
        count = numOfViews;
        requestLayout();
        // Called after count is set so the modulo in setScrollPosition uses the new count.
        setScrollPosition(0, 0);
    }

    void setScrollPosition(int position, float positionOffset) {
        // The pager's virtual position is reduced to a real index; a count of 0 forces 0 instead
        // of dividing by zero.
        this.currentPosition = count > 0 ? position % count : 0;
        this.positionOffset = positionOffset;
        invalidate();
    }

    private int getItemHeight() {
        int height = normalDrawable.getIntrinsicHeight();
        if (height <= 0) {
            height = (int) (DEFAULT_ITEM_DP * density);
        }
        return height;
    }
}
