/*
 * Lets the user drag any child of this FrameLayout up and down with ViewDragHelper while its
 * horizontal position stays fixed. Touch events go to the helper for both interception and
 * handling, and computeScroll keeps a settle animation running. canLayout starts false, so layout
 * is off until setCanOnLayout(true). setIsCenterHorizontal picks between keeping a child's current
 * left and pinning it at 0.
 */
package com.belraren.mobile.ui.record.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belraren.mobile.widgets.drag.helper.ViewDragHelper;

public class CoverTextDraggableLayout extends FrameLayout {


    private ViewDragHelper dragHelper;
    /**
     * Last captured child; once set, onTouchEvent keeps consuming events.
     */
    private View draggedView;

    private boolean centerHorizontal;
    private boolean canLayout;

    public CoverTextDraggableLayout(@NonNull Context context) {
        super(context);

        initDragHelper();
    }

    public CoverTextDraggableLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initDragHelper();
    }

    public CoverTextDraggableLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initDragHelper();
    }

    public CoverTextDraggableLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initDragHelper();
    }

    public void initDragHelper() {
        dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {

            @Override
            public boolean tryCaptureView(@NonNull View child, int pointerId) {
                // Every child can be captured, whichever pointer touches it.
                return true;
            }

            @Override
            public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
                draggedView = capturedChild;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                final int topBound = 0;
                final int bottomBound = getHeight() - child.getHeight();
                // Worked case: a parent 1000 tall and a child 200 tall give a range of 0 to 800,
                // so a top of -50 becomes 0 and 900 becomes 800. A child taller than the parent
                // gets a negative bound, and min makes that bound its only top.
                return Math.min(Math.max(top, topBound), bottomBound);
            }

            /**
             * 当centerHorizontal为true时保持当前横向位置，
             * 否则固定在左边。
             */
            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                int centerLeft = 0;
                if (centerHorizontal) {
                    // dx is ignored on both branches.
                    centerLeft = child.getLeft();
                }
                return centerLeft;
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return getHeight() - child.getHeight() - getPaddingTop() - getPaddingBottom();
            }

            /**
             * 返回0，横向不可拖动。
             */
            @Override
            public int getViewHorizontalDragRange(View child) {
                return 0;
            }
        });
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // While the helper reports more settling, invalidate schedules another computeScroll on
        // the next frame.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    public ViewDragHelper getDragHelper() {
        return dragHelper;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The helper alone decides when a drag takes the gesture from the children.
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);

        // Every ACTION_UP counts as a click, including the end of a drag.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                performClick();
                break;
        }

        // True after any capture, so this layout keeps receiving the gesture; before the first
        // capture it declines the event.
        return draggedView != null;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setCanOnLayout(boolean flag) {
        this.canLayout = flag;
    }

    public void setIsCenterHorizontal(boolean flag) {
        this.centerHorizontal = flag;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are not positioned at all until setCanOnLayout(true) is called.
        if (canLayout) {
            super.onLayout(changed, left, top, right, bottom);
        }
    }


}
