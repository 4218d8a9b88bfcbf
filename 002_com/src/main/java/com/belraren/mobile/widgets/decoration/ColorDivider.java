/*
 * Draws solid-colour strips between RecyclerView children and reserves matching space for them.
 * The constructor is private, so instances come only from createVertical or createHorizontal,
 * which fix the orientation for life. getItemOffsets makes room of size pixels on each child's
 * right (upright strips) or bottom (flat strips), and onDraw fills exactly that gap through
 * drawVertical or drawHorizontal, reusing one Paint and one Rect.
 */
package com.belraren.mobile.widgets.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemDecoration implementation that can be used for both vertical and
 * horizontal LinearLayoutManager.
 */
public class ColorDivider extends RecyclerView.ItemDecoration {

    /**
     * These name the strip, not the list: VERTICAL gives upright strips to the right of each
     * child, HORIZONTAL gives flat strips below it.
     */
    private static final int VERTICAL = 0;
    private static final int HORIZONTAL = 1;

    /**
     * Strip thickness in pixels; the constructor keeps this default of 1 when given zero or a
     * negative size.
     */
    private int size = 1;
    private int orientation = VERTICAL;

    private Paint paint;
    /**
     * One Rect overwritten for each child's strip during every draw pass.
     */
    private Rect bounds = new Rect(0, 0, 0, 0);


    private ColorDivider(int orientation, @ColorInt int color, int size) {
        this.orientation = orientation;
        if (size > 0) {
            this.size = size;
        }

        paint = new Paint();
        paint.setColor(color);

    }

    public static ColorDivider createVertical(@ColorInt int color, int size) {
        return new ColorDivider(VERTICAL, color, size);
    }

    public static ColorDivider createHorizontal(@ColorInt int color, int size) {
        return new ColorDivider(HORIZONTAL, color, size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (orientation == HORIZONTAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    public void drawVertical(Canvas canvas, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // Starting past the right margin puts the strip into the inset that getItemOffsets
            // adds; for a child ending at x 200 with margin 8 and size 2, it covers x 208 to 210
            // over the padded height.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + size;
            bounds.set(left, top, right, bottom);
            canvas.drawRect(bounds, paint);
        }
    }

    public void drawHorizontal(Canvas canvas, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // Same placement turned sideways: the strip starts below the bottom margin and runs
            // between the left and right padding.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + size;
            bounds.set(left, top, right, bottom);
            canvas.drawRect(bounds, paint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Must match the branch in onDraw, or strips would land on neighbouring children instead
        // of in reserved space.
        if (orientation == HORIZONTAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }

    }
}
