/*
 * Draws a one-pixel line under or over each RecyclerView child in the constructor's colour.
 * getItemOffsets reserves one pixel on the side onDraw paints, and setDrawAtBottom switches both
 * together.
 */
package com.belraren.mobile.widgets.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LineDivider extends RecyclerView.ItemDecoration {

    private Paint paint;

    /**
     * Defaults to lines below children; setDrawAtBottom returns this so it chains onto the
     * constructor.
     */
    private boolean drawAtBottom = true;

    public LineDivider(int color) {
        paint = new Paint();
        paint.setColor(color);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int left = child.getLeft();
            int right = child.getRight();
            if (drawAtBottom) {
                // The line spans only the child's own width and sits on the first row of the
                // one-pixel bottom inset.
                float y = child.getBottom();
                c.drawLine(left, y, right, y, paint);
            } else {
                // Minus one puts the line into the one-pixel top inset rather than on the child's
                // first row.
                float y = child.getTop() - 1;
                c.drawLine(left, y, right, y, paint);
            }

        }
    }

    public LineDivider setDrawAtBottom(boolean drawAtBottom) {
        this.drawAtBottom = drawAtBottom;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (drawAtBottom) {
            outRect.set(0, 0, 0, 1);
        } else {
            outRect.set(0, 1, 0, 0);
        }
    }
}
