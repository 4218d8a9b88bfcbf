/*
 * Shows an 80dp praise icon at a point in a VideoItemView, tilted at random, then plays two
 * chained animations and removes it. The constructor adds the icon to the parent straight away.
 * play starts ScaleInAnimation (200 ms), whose end starts FadeUpAnimation (500 ms), whose end
 * removes the icon. Within this code only that final end callback removes the icon, so play must
 * follow construction.
 */
package com.belraren.mobile.ui.video.view.disc;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belraren.mobile.ui.video.view.VideoItemView;
import com.belraren.shortvideo.R;

import app.util.DensityUtils;

import java.util.Random;

public class PraiseEffect {

  private VideoItemView parent;
  private ImageView icon;
  private static final long SCALE_IN_DURATION_MS = 200;
  private static final long FLOAT_DURATION_MS = 500;

  public PraiseEffect(VideoItemView parent, int x, int y) {
    Context context = parent.getContext();
    this.parent = parent;
    icon = new ImageView(context);

    // nextInt(90) returns 0–89, so the tilt ranges from -45 to 44 degrees.
    int degree = new Random().nextInt(90) - 45;
    icon.setRotation(degree);

    Drawable praiseDrawable = context.getResources().getDrawable(R.drawable.icon_praise_big);
    icon.setImageDrawable(praiseDrawable);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        DensityUtils.dpToPx(80, context), DensityUtils.dpToPx(80, context));
    // The left margin subtracts half the 80dp width to center the icon on x, and the top margin
    // places it 100dp above y. At density 3 with x=500, leftMargin is 500-120=380.
    params.leftMargin = x - DensityUtils.dpToPx(40, context);
    params.topMargin = y - DensityUtils.dpToPx(100, context);
    parent.addImageView(icon, params);
    icon.setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);
  }

  public static PraiseEffect create(VideoItemView parent, int x, int y) {
    return new PraiseEffect(parent, x, y);
  }

  public void play() {
    Animation scaleAnimation = new ScaleInAnimation(icon);
    final Animation floatAnimation = new FadeUpAnimation(icon);
    icon.startAnimation(scaleAnimation);
    scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // The second animation starts only after the first ends, so the two never overlap on the
        // icon.
        if (icon != null) {
          icon.clearAnimation();
          icon.startAnimation(floatAnimation);
        }
      }
    });

    floatAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        if (parent != null && icon != null) {
          icon.clearAnimation();
          parent.removeImageView(icon);
        }
      }
    });
  }

  static class ScaleInAnimation extends Animation {
    private View target;

    public ScaleInAnimation(View target) {
      this.target = target;
      setDuration(SCALE_IN_DURATION_MS);
      setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
      // Shrinks the icon from 1.5x at t=0 to 1x at t=1.
      float scale = (1 - interpolatedTime) * 0.5f + 1;
      target.setScaleX(scale);
      target.setScaleY(scale);
    }
  }

  static class FadeUpAnimation extends Animation {
    private View target;

    public FadeUpAnimation(View target) {
      this.target = target;
      setDuration(FLOAT_DURATION_MS);
      setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
      // Over 500 ms, alpha falls from 1 to 0.2, scale grows from 1 to 2, and the icon rises 250
      // px. At t=0.5 the values are alpha 0.6, scale 1.5 and translationY -125.
      float alpha = ((1 - interpolatedTime) * 0.8f) + 0.2f;
      target.setAlpha(alpha);
      float scale = interpolatedTime * 1f + 1f;
      target.setScaleX(scale);
      target.setScaleY(scale);
      float translationY = interpolatedTime * -250f;
      target.setTranslationY(translationY);
    }
  }
}
