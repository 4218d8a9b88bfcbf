/*
 * Floats a view up from near the bottom-left of its container along a randomised curved path,
 * spinning, scaling and fading it, then removes the view. start builds the path with buildPath and
 * runs it as a 2000 ms linear PathAnimation. A static atomic count of running animations raises
 * each new path so that bubbles running at the same time spread out. startX and bottomMargin are
 * static and are reset from dp by every constructor, so all instances use the latest values.
 */
package com.belraren.mobile.ui.video.view.disc;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import app.util.DensityUtils;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class BubbleEffect {
  private static final int STEP_SIZE = 10;

  private static final int ROW_SPACING = 150;
  private static final int RANDOM_SPREAD = 150;
  private static final int DURATION_MS = 2000;
  private static final int JITTER_RANGE = 80;
  private static final Random random = new Random();
  private static int startX = JITTER_RANGE;
  private static int bottomMargin = 140;

  private View view;
  private ViewGroup container;
  private static final AtomicInteger activeCount = new AtomicInteger(0);

  public BubbleEffect(View view, ViewGroup container) {
    startX = DensityUtils.dpToPx(20, view.getContext());
    bottomMargin = DensityUtils.dpToPx(28, view.getContext());
    this.view = view;
    this.container = container;
  }

  public static BubbleEffect create(View view, ViewGroup container) {
    return new BubbleEffect(view, container);
  }

  public void start() {
    // Puts the container on a hardware layer while the bubble animates over it.
    container.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    Animation animation = new PathAnimation(view, buildPath(2));
    animation.setDuration(DURATION_MS);
    animation.setInterpolator(new LinearInterpolator());
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        activeCount.incrementAndGet();
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Removal is posted to the container's queue so that it runs after the animation-end
        // callback has returned, not during it.
        container.post(new Runnable() {
          @Override
          public void run() {
            container.removeView(view);
          }
        });
        activeCount.decrementAndGet();
      }
    });
    view.startAnimation(animation);
  }

  /**
   * rise = id*150 + activeCount*15 + random[0,150). For example, with id 2, one active bubble and
   * a random value of 60, rise is 375 and cycle is 37. With startY at 1000 this gives midY 813 and
   * endY 625. The control points are offset by cycle to bend each curve, and the x positions
   * jitter in [0,80).
   */
  public Path buildPath(int id) {
    int firstVariance = random.nextInt(JITTER_RANGE);
    int secondVariance = random.nextInt(JITTER_RANGE);
    int startY = container.getHeight() - bottomMargin;
    int rise = (id * ROW_SPACING) + (activeCount.intValue() * 15) + random.nextInt(RANDOM_SPREAD);
    int cycle = rise / STEP_SIZE;
    int endY = startY - rise;
    int midY = startY - rise / 2;
    Path path = new Path();
    path.moveTo(startX, startY);
    path.cubicTo(startX, startY - cycle, firstVariance, midY + cycle, firstVariance, midY);
    path.moveTo(firstVariance, midY);
    path.cubicTo(firstVariance, midY - cycle, secondVariance, endY + cycle, secondVariance, endY);
    return path;
  }

  static class PathAnimation extends Animation {
    private View view;
    private PathMeasure pathMeasure;
    private float pathLength;
    private float totalRotation;

    public PathAnimation(View view, Path path) {
      this.view = view;
      pathMeasure = new PathMeasure(path, false);
      pathLength = pathMeasure.getLength();
      totalRotation = 360f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
      Matrix matrix = t.getMatrix();
      // Writes only the translation at the distance pathLength*t into the Transformation matrix.
      // Rotation and scale go onto the view's own properties.
      pathMeasure.getMatrix(pathLength * interpolatedTime, matrix, PathMeasure.POSITION_MATRIX_FLAG);
      view.setPivotX(view.getWidth() / 2);
      view.setPivotY(view.getHeight() / 2);

      view.setRotation(totalRotation * interpolatedTime);
      // t is mapped onto a 3000 ms scale, so 200 corresponds to t≈0.067 and 300 to t=0.1. For
      // example, t=0.033 gives a scale of 0.2+0.5*0.9=0.65; the view grows from 0.2 to 1.1,
      // settles to 1 by t=0.1, and stays at 1 after that.
      float deltaInMs = 3000f * interpolatedTime;
      float scale = 1f;
      if (deltaInMs < 200) {
        scale = interpolate(interpolatedTime, 0, 0.2f / 3, 0.2f, 1.1f);
      } else if (deltaInMs < 300) {
        scale = interpolate(interpolatedTime, 0.2f / 3, 1 / 10f, 1.1f, 1);
      }
      view.setScaleX(scale);
      view.setScaleY(scale);
      t.setAlpha(1 - interpolatedTime);
    }

    /**
     * Maps delta linearly from the range [deltaStart, deltaEnd] onto [scaleStart, scaleEnd].
     */
    float interpolate(double delta, double deltaStart, double deltaEnd, double scaleStart, double scaleEnd) {
      return (float) ((delta - deltaStart) / (deltaEnd - deltaStart) * (scaleEnd - scaleStart) + scaleStart);
    }
  }
}
