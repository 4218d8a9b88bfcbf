/*
 * Draws a one-pixel line along the bottom edge of each visible RecyclerView child, or along the
 * top edge when setDrawAtBottom(false), and reserves that pixel row through item offsets.
 */
package com.belraren.mobile.widgets.itemdecoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class LinearVerticalDecoration extends RecyclerView.ItemDecoration {
    private Paint paint = new Paint();
    private boolean drawAtBottom = true;

    /**
     * The argument goes straight to Paint.setColor, so it is used as an ARGB color value.
     */
    public LinearVerticalDecoration(int colorRes) {
        paint.setColor(colorRes);
    }

    public LinearVerticalDecoration setDrawAtBottom(boolean drawAtBottom) {
        this.drawAtBottom = drawAtBottom;
        return this;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            int left = view.getLeft();
            int right = view.getRight();
            if (drawAtBottom) {
                // getBottom is the first row below the view, which is the reserved offset row.
                int top = view.getBottom();
                c.drawLine(left, top, right, top, paint);
            } else {
                // One row above getTop lands in the reserved top offset.
                int bottom = view.getTop() - 1;
                c.drawLine(left, bottom, right, bottom, paint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The offset side must match the side onDraw uses, or lines overlap the child content.
        if (drawAtBottom) {
            outRect.set(0, 0, 0, 1);
        } else {
            outRect.set(0, 1, 0, 0);
        }
    }
}
