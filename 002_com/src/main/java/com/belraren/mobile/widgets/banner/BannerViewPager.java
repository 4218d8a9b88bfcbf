/*
 * A ViewPager whose paging can be switched off, and which can hold a SlideActivity's swipe gesture
 * while a touch is in progress. Every intercepted or delivered touch first goes through
 * handleSlideTouch. When setSlideTouchEnabled(false) was called, that method locks the activity's
 * slide on ACTION_DOWN and unlocks it on ACTION_UP or ACTION_CANCEL.
 */
package com.belraren.mobile.widgets.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.belraren.mobile.ui.SlideActivity;

public class BannerViewPager extends ViewPager {

    private boolean scrollable = true;
    private boolean slideTouchEnabled = true;

    private SlideActivity slideActivity = null;

    public BannerViewPager(Context context) {
        super(context);
        bindActivity(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindActivity(context);
    }

    /**
     * Only a context that is itself a SlideActivity matches. A wrapper around one leaves
     * slideActivity null, and slide locking then does nothing.
     */
    void bindActivity(Context context) {
        if (context instanceof SlideActivity) {
            slideActivity = (SlideActivity) context;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        handleSlideTouch(ev);
        if (scrollable) {
            // No page at position 0 and no children means the adapter is empty, so the gesture is
            // left to children and parents.
            if (getCurrentItem() == 0 && getChildCount() == 0) {
                return false;
            }

            return super.onInterceptTouchEvent(ev);
        } else {
            // With scrolling off, this and onTouchEvent both return false, so touches pass by
            // without paging.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleSlideTouch(ev);
        if (scrollable) {
            if (getCurrentItem() == 0 && getChildCount() == 0) {
                return false;
            }

            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setSlideTouchEnabled(boolean enabled) {
        this.slideTouchEnabled = enabled;
    }

    private void handleSlideTouch(MotionEvent ev) {
        if (!this.slideTouchEnabled && slideActivity != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    slideActivity.lockSlide();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    slideActivity.unlockSlide();
                    break;
            }
        }
    }
}
