/*
 * Shows a download banner at the top of an Activity window with a progress bar, an HTML message
 * and a cover image, and takes it away after a timeout or an upward swipe. show() adds the view to
 * the decor view as SHOWING; callers then drive setStatue, where SHOWN or EXPANDED posts
 * hideRunnable after duration, SLIDING_OUT starts the slide-out and DISMISSED removes the view.
 * The slide-out animator ends by setting DISMISSED, and releasing a drag starts the same
 * slide-out, so status, the posted runnable and both animators form one lifecycle.
 */
package com.belraren.mobile.ui.record.sharevideo;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.LogUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.widgets.HtmlTextView;
import com.belraren.shortvideo.R;

/**
 * 下载视频时显示的分享弹窗
 */
public class DownloadVideoShareView extends LinearLayout {

  // 当前状态
  private int statue = STATUE_IDLE;
  private static final String TAG = "DownloadVideoShareView";
  // 未显示
  public static final int STATUE_IDLE = 0;
  // 正在显示
  public static final int STATUE_SHOWING = 1;
  // 正在拉开
  public static final int STATUE_EXPANDED = 2;
  // 完全显示
  public static final int STATUE_SHOWN = 3;
  // 正在收缩
  public static final int STATUE_SLIDING_OUT = 4;
  // 已隐藏
  public static final int STATUE_DISMISSED = 5;

  /**
   * Starts true so a MOVE arriving without a prior DOWN still drags; it is set true on every DOWN
   * and false after UP.
   */
  private boolean dragging = true;
  private float touchStartY = 0;

  private ObjectAnimator slideInAnimator;
  private ObjectAnimator slideOutAnimator;

  private ProgressBar progressBar;
  private HtmlTextView messageView;
  private SimpleDraweeView coverImage;
  /**
   * Milliseconds the banner stays in SHOWN or EXPANDED before hideRunnable slides it out; 5 *
   * 1000L is 5 seconds.
   */
  public static final long DEFAULT_DURATION = 5 * 1000L;
  // 动画时长
  private static final long ANIMATION_DURATION = 600L;
  // 显示时间
  private long duration = DEFAULT_DURATION;

  public DownloadVideoShareView(@NonNull Context context) {
    this(context, null);
  }

  public DownloadVideoShareView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public DownloadVideoShareView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  private void initView(Context context) {
    inflate(getContext(), R.layout.layout_share_download_video, this);
    progressBar = findViewById(R.id.pb_download_progress);
    messageView = findViewById(R.id.htv_download_message);
    coverImage = findViewById(R.id.dv_download_cover);
  }

  /**
   * cancel all animations
   */
  private void cancelAnimations() {
    // Animator.cancel() also delivers onAnimationEnd, so cancelling a running slide-out still sets
    // the status to DISMISSED and removes the view.
    if (slideInAnimator != null && slideInAnimator.isRunning()) {
      slideInAnimator.cancel();
    }
    if (slideOutAnimator != null && slideOutAnimator.isRunning()) {
      slideOutAnimator.cancel();
    }
  }

  /**
   * Rebuilt on every layout pass because the start offset depends on the current height: a 200 px
   * tall view gets an animator from translationY -200 to 0. Calling it also cancels any animation
   * in progress.
   */
  private void prepareSlideIn() {
    cancelAnimations();
    slideInAnimator = ObjectAnimator.ofPropertyValuesHolder(this,
        PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -getHeight(), 0));
    slideInAnimator.setDuration(ANIMATION_DURATION);
  }

  /**
   * Animates from the current translation, so a view already dragged to -80 continues from -80 to
   * -height instead of jumping back to 0 first.
   */
  private void startSlideOut() {
    cancelAnimations();
    slideOutAnimator = ObjectAnimator.ofPropertyValuesHolder(this,
        PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, getTranslationY(), -getHeight()));
    slideOutAnimator.setDuration(ANIMATION_DURATION);
    slideOutAnimator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        setStatue(STATUE_DISMISSED);
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
    slideOutAnimator.start();
  }

  /**
   * Does nothing unless the context is an Activity; the status is set to SHOWING before the view
   * is attached, which clears any hide still pending from an earlier showing.
   */
  public void show() {
    if (getContext() instanceof Activity) {
      if (isAttachedToWindow()) {
        // ignore show call if already attached window
        LogUtils.logError("skip the show request, view already attached window");
        return;
      }
      final ViewGroup rootView = (ViewGroup) ((Activity) getContext()).getWindow()
          .getDecorView();
      setStatue(STATUE_SHOWING);
      rootView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT));
    }
  }

  public int getStatue() {
    return statue;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // Intercepts every touch for this view's own drag handling, except touches inside the message
    // while fully shown, which are left to the HTML text so its links can be clicked.
    return !(messageView != null && getStatue() == STATUE_SHOWN &&
        isInside(event.getX(), event.getY(), messageView));
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    prepareSlideIn();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    super.onTouchEvent(event);
    // Drag handling runs only while the banner is shown or expanded; in other statuses the event
    // is not consumed.
    if (getStatue() == STATUE_SHOWN || getStatue() == STATUE_EXPANDED) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          dragging = true;
          touchStartY = event.getY();
          break;
        case MotionEvent.ACTION_MOVE:
          if (dragging) {
            // Adds the finger's movement since DOWN to the current offset; only results at or
            // above the resting position are applied, so the banner moves up but never below 0.
            // Example: offset 0, DOWN at y 100, MOVE to y 60 gives -40.
            float distance = getTranslationY() + event.getY() - touchStartY;
            if (distance <= 0) {
              setTranslationY(distance);
            }
          }
          break;
        case MotionEvent.ACTION_UP:
          if (dragging) {
            startSlideOut();
          }
          dragging = false;
          break;
      }
      return dragging;
    }
    return false;
  }

  /**
   * Compares coordinates local to this view with the child's position inside it; the strict
   * comparisons treat points on the edge as outside.
   */
  private boolean isInside(float x, float y, View view) {
    return x > view.getX() && x < view.getX() + view.getWidth() &&
        y > view.getY() && y < view.getY() + view.getHeight();
  }

  /**
   * Applies the next time SHOWN or EXPANDED is entered; a hide already posted keeps its old delay.
   */
  public void setDuration(long duration) {
    this.duration = duration;
  }

  public void setImageCover(String url) {
    ImageLoaderHelper.getLoader().loadImage(url, coverImage);
  }

  public void setMessage(int textId) {
    messageView.setHtmlText(textId);
  }

  public void setOnClickLinkListener(HtmlTextView.OnClickLinkListener onClickLinkListener) {
    messageView.setOnClickLinkListener(onClickLinkListener);
  }

  /**
   * Max is set first so a progress above the old max is not clamped: with max 100,
   * setProgress(150, 200) would otherwise end at 100.
   */
  public void setProgress(int progress, int max) {
    progressBar.setMax(max);
    progressBar.setProgress(progress);
  }

  /**
   * Posted by setStatue with the current duration and removed on every other status change, so at
   * most one hide is pending at a time.
   */
  Runnable hideRunnable = () -> {
    setStatue(STATUE_SLIDING_OUT);
  };

  public void setStatue(int statue) {
    // Repeating the current status is ignored, so setting SHOWN twice does not restart the hide
    // timer.
    if (this.statue != statue) {
      this.statue = statue;
      switch (this.statue) {
        case STATUE_IDLE:
        case STATUE_SHOWING: {
          removeCallbacks(hideRunnable);
        }
        break;
        case STATUE_SHOWN:
        case STATUE_EXPANDED: {
          removeCallbacks(hideRunnable);
          postDelayed(hideRunnable, duration);
        }
        break;
        case STATUE_SLIDING_OUT: {
          removeCallbacks(hideRunnable);
          startSlideOut();
        }
        break;
        case STATUE_DISMISSED: {
          removeCallbacks(hideRunnable);
          dismiss();
        }
        break;
      }
    }
  }

  public void dismiss() {
    if (getContext() instanceof Activity) {
      ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).removeView(this);
    }
  }
}
