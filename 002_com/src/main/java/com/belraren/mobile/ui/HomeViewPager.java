/*
 * ViewPager whose paging is controlled by a ScrollDelegate. When the delegate allows scrolling,
 * touches go through the normal ViewPager handling. When the delegate is absent or refuses, the
 * pager still intercepts mostly horizontal drags, which a GestureDetector picks out, and then
 * consumes them without turning pages; vertical drags reach the child views. An
 * IllegalArgumentException thrown during interception or touch handling is swallowed and the event
 * is reported as not handled.
 */
package com.belraren.mobile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class HomeViewPager extends ViewPager {

  public interface ScrollDelegate {
    boolean isScrollEnabled();
  }

  private ScrollDelegate scrollDelegate;
  private GestureDetector gestureDetector;

  public HomeViewPager(@NonNull Context context) {
    super(context);
    initGesture(context);
  }

  public HomeViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initGesture(context);
  }

  private void initGesture(Context context) {
    gestureDetector = new GestureDetector(context, createGestureListener());
  }

  private boolean dispatchTouch(MotionEvent ev) {
    if (scrollDelegate != null && scrollDelegate.isScrollEnabled()) {
      return super.onTouchEvent(ev);
    }
    // Returning true consumes the event, so a disabled pager swallows the gestures it intercepted
    // instead of passing them on.
    return true;
  }

  private GestureDetector.OnGestureListener createGestureListener() {
    return new GestureDetector.OnGestureListener() {

      @Override
      public boolean onDown(MotionEvent e) {
        // Returning false here means a down event alone is never intercepted; only a later scroll
        // can be.
        return false;
      }

      @Override
      public void onShowPress(MotionEvent e) {
      }

      @Override
      public boolean onSingleTapUp(MotionEvent e) {
        return false;
      }

      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        float absDistanceX = Math.abs(distanceX);
        float absDistanceY = Math.abs(distanceY);

        // Horizontal wins only when it is strictly larger: distances of 12 and 5 are intercepted,
        // while 5 and 5 are not.
        return absDistanceX > absDistanceY;
      }

      @Override
      public void onLongPress(MotionEvent e) {

      }

      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
      }
    };
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    try {
      return interceptTouch(ev);
    } catch (IllegalArgumentException ignore) {
      return false;
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    try {
      return dispatchTouch(ev);
    } catch (IllegalArgumentException ignore) {
      return false;
    }
  }

  public void setScrollDelegate(ScrollDelegate scrollDelegate) {
    this.scrollDelegate = scrollDelegate;
  }

  private boolean interceptTouch(MotionEvent ev) {
    if (scrollDelegate != null && scrollDelegate.isScrollEnabled()) {
      return super.onInterceptTouchEvent(ev);
    }
    // While scrolling is disabled, the detector decides interception: a move event gets onScroll's
    // answer, and other events get false.
    return gestureDetector.onTouchEvent(ev);
  }
}
