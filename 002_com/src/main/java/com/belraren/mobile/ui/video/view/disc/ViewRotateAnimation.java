/*
 * Turns its view a full 360 degrees every 10 seconds with a linear interpolator, repeating
 * forever, by writing the view's rotation directly.
 */
package com.belraren.mobile.ui.video.view.disc;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class ViewRotateAnimation extends Animation {
  private static final float FULL_ROTATION = 360f;
  private static final long DURATION_MS = 10000;
  private View view;
  private float startRotation;

  public ViewRotateAnimation(View view) {
    setDuration(DURATION_MS);
    setInterpolator(new LinearInterpolator());
    setRepeatCount(Animation.INFINITE);
    this.view = view;
  }

  @Override
  protected void applyTransformation(float interpolatedTime, Transformation t) {
    super.applyTransformation(interpolatedTime, t);
    // The angle read at interpolatedTime 0 becomes the base for that cycle, so rotation resumes
    // from wherever the view was left.
    if (interpolatedTime == 0f) {
      startRotation = view.getRotation();
    }
    view.setRotation(startRotation + interpolatedTime * FULL_ROTATION);
  }
}
