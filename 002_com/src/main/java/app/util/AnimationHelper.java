/*
 * Plays two click animations that are shared as static singletons and loaded together on first use
 * from the context held by StorageConfig. It also offers a time-based double-click guard and a
 * listener that dismisses a dialog when an animation ends. Each animation is the same object for
 * all views, so a listener set through one call stays attached for later starts until it is
 * replaced.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import com.belraren.shortvideo.R;

import app.config.StorageConfig;

public class AnimationHelper {

  private static long DOUBLE_CLICK_INTERVAL = 500;//ms;
  private static long lastClickTime;

  private static Animation elasticAnimation;
  private static Animation narrowAnimation;

  public static void playElasticAnimation(View v) {
    if (null == elasticAnimation) {
      loadAnimations();
    }

    // Clears any listener left by the listener overload, so an earlier dismiss callback does not
    // fire again for this start.
    elasticAnimation.setAnimationListener(null);
    v.startAnimation(elasticAnimation);
  }

  private static void loadAnimations() {
    Context context = StorageConfig.getInstance().getContext();

    elasticAnimation = AnimationUtils.loadAnimation(context, R.anim.elastic_on_click);
    narrowAnimation = AnimationUtils.loadAnimation(context, R.anim.narrow_on_click);
  }

  public static void playElasticAnimation(View v, AnimationListener aniListener) {
    if (null == elasticAnimation) {
      loadAnimations();
    }

    // The listener stays on the shared animation until a later playElasticAnimation call replaces
    // or clears it.
    elasticAnimation.setAnimationListener(aniListener);
    v.startAnimation(elasticAnimation);
  }

  public static void playNarrowAnimation(View v) {
    if (null == narrowAnimation) {
      loadAnimations();
    }

    v.startAnimation(narrowAnimation);
  }

  /**
   * 是否连续点击
   */
  public static boolean isDoubleClick() {
    // A click within 500 ms of the last accepted click returns true without updating
    // lastClickTime, so the window counts from the last accepted click. For example, clicks at
    // 1000, 1300 and 1600 ms give false, true, false. An interval of 0 or below, from the same
    // millisecond or a clock set back, counts as a new click.
    long now = System.currentTimeMillis();
    long interval = now - lastClickTime;
    if (0 < interval && interval < DOUBLE_CLICK_INTERVAL) {
      return true;
    }
    lastClickTime = now;

    return false;
  }

  /**
   * 动画播放结束，就关闭窗口
   */
  public static AnimationListener createDismissListener(final Dialog dialog) {
    return new AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Runs only when the animation finishes, so the dialog stays visible while it plays.
        dialog.dismiss();
      }
    };
  }
}
