package com.belraren.mobile.widgets.drag.helper;

import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * The drag helper the editor's draggable layouts use: AndroidX's ViewDragHelper under this name.
 */
public class ViewDragHelper {

    /** Decides what may be dragged and where; as AndroidX's. */
    public abstract static class Callback extends androidx.customview.widget.ViewDragHelper.Callback {
    }

    private final androidx.customview.widget.ViewDragHelper helper;

    private ViewDragHelper(androidx.customview.widget.ViewDragHelper helper) {
        this.helper = helper;
    }

    public static ViewDragHelper create(ViewGroup forParent, float sensitivity, Callback callback) {
        return new ViewDragHelper(androidx.customview.widget.ViewDragHelper.create(forParent, sensitivity, callback));
    }

    public boolean continueSettling(boolean deferCallbacks) {
        return helper.continueSettling(deferCallbacks);
    }

    public boolean shouldInterceptTouchEvent(MotionEvent ev) {
        return helper.shouldInterceptTouchEvent(ev);
    }

    public void processTouchEvent(MotionEvent ev) {
        helper.processTouchEvent(ev);
    }

    /** Moves the child at once so that its left and top edges stand at (left, top) in the parent. */
    public void moveChildTo(android.view.View child, int left, int top) {
        child.offsetLeftAndRight(left - child.getLeft());
        child.offsetTopAndBottom(top - child.getTop());
    }
}
