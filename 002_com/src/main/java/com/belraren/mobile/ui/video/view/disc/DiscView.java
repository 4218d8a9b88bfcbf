/*
 * An image view that runs two endless 10-second spins: one on itself, created in init, and one on
 * a separate disc image passed in through setDiscImage. startRotation schedules StartTask 500 ms
 * later and replaces any pending task. stopRotation cancels the task and clears both animations,
 * and the stopped flag makes repeat calls do nothing. Detaching from the window drops any pending
 * start.
 */
package com.belraren.mobile.ui.video.view.disc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class DiscView extends AppCompatImageView {
  private ImageView discImage;
  private StartTask startTask;
  private DiscRotateAnimation discRotation;
  private ViewRotateAnimation spinAnimation;
  private boolean stopped = false;

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    removeCallbacks(startTask);
  }

  /**
   * Until this is called, discRotation is null and StartTask only spins this view.
   */
  public void setDiscImage(final ImageView discImageView) {
    discImage = discImageView;
    discRotation = new DiscRotateAnimation(discImage);
  }

  class StartTask implements Runnable {
    @Override
    public void run() {
      if (discRotation != null) {
        discImage.startAnimation(discRotation);
      }
      if (spinAnimation != null) {
        startAnimation(spinAnimation);
      }
    }
  }

  public DiscView(@NonNull final Context context) {
    super(context);
    init(context);
  }

  public DiscView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public DiscView(@NonNull final Context context, @Nullable final AttributeSet attrs,
      final int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(final Context context) {
    startTask = new StartTask();
    spinAnimation = new ViewRotateAnimation(this);
  }

  public void stopRotation() {
    if (stopped) {
      return;
    }

    removeCallbacks(startTask);
    if (discRotation != null) {
      discImage.clearAnimation();
    }
    if (spinAnimation != null) {
      clearAnimation();
    }

    stopped = true;
  }

  public void startRotation() {
    stopped = false;
    // Removing the callback before posting means rapid repeated calls leave a single pending
    // start.
    removeCallbacks(startTask);
    postDelayed(startTask, 500);
  }
}
