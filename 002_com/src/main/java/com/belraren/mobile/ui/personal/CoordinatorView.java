package com.belraren.mobile.ui.personal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * The personal page's CoordinatorLayout: it reports every touch it dispatches, and its nested
 * scrolling (the collapsing header) can be switched off.
 */
public class CoordinatorView extends CoordinatorLayout {

    public interface OnDispatchTouchEventListener {
        void onDispatchTouchEvent(MotionEvent ev);
    }

    private boolean scrollable = true;
    private OnDispatchTouchEventListener dispatchListener;

    public CoordinatorView(Context context) {
        super(context);
    }

    public CoordinatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setOnDispatchTouchEventListener(OnDispatchTouchEventListener listener) {
        this.dispatchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dispatchListener != null) {
            dispatchListener.onDispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        return scrollable && super.onStartNestedScroll(child, target, axes, type);
    }
}
