package com.belraren.mobile.ui.personal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping between pages can be turned off (setNeedTouchScroll(false)); pages can
 * still be changed from code and by the tabs.
 */
public class CustomViewPager extends ViewPager {

    private boolean needTouchScroll = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNeedTouchScroll(boolean needTouchScroll) {
        this.needTouchScroll = needTouchScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return needTouchScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return needTouchScroll && super.onTouchEvent(ev);
    }
}
