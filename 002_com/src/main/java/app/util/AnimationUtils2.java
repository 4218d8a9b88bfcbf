/*
 * Provides view animations: alpha fades that change visibility at the proper end of the fade, and
 * a repeating slide that moves a view up or down and can stretch it. The slide helpers create a
 * SlideAnimation, start it on the view and return it, so callers can cancel it later.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class AnimationUtils2 {
    public static void fadeIn(final View view) {
        if (view == null) {
            return;
        }
        view.animate()
                .alpha(1.0f)
                .setListener(new AnimatorListenerAdapter() {
                    // The view becomes visible as soon as the fade starts, so the rising alpha can
                    // be seen.
                    @Override
                    public void onAnimationStart(Animator animation) {
                        view.setVisibility(View.VISIBLE);
                    }
                });
    }

    public static void fadeOut(final View view) {
        if (view == null) {
            return;
        }
        view.animate()
                .alpha(0.0f)
                .setListener(new AnimatorListenerAdapter() {
                    // The view leaves the layout only after alpha reaches zero, so the whole fade
                    // stays visible.
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.GONE);
                    }
                });
    }

    public static Animation startTranslate(View v, float distance, long duration) {
        final SlideAnimation anim = new SlideAnimation(v, distance, duration);
        v.startAnimation(anim);
        return anim;
    }

    public static Animation startTranslateScale(View v, float distance, float scale, long duration) {
        final SlideAnimation anim = new SlideAnimation(v, distance, scale, duration);
        v.startAnimation(anim);
        return anim;
    }

    public static class SlideAnimation extends Animation {
        private float translationDistance;
        private View targetView;
        private float scaleY;

        public SlideAnimation(View v, float distance, long duration) {
            this(v, distance, 1.0f, duration);
        }

        public SlideAnimation(View v, float distance, float scale, long duration) {
            setDuration(duration);
            setInterpolator(new LinearInterpolator());
            setRepeatCount(Animation.INFINITE);
            targetView = v;
            // distance is given in dp and stored here in pixels.
            translationDistance = DensityUtils.dpToPx(distance, v.getContext());
            scaleY = scale;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Triangle wave over one cycle: time 0 to 0.5 gives a factor from 0 to 1, and 0.5 to 1
            // gives 1 back to 0. At time 0.75 the doubled value is 1.5, which folds to 0.5. With
            // INFINITE repeat, the view moves out and back on every cycle.
            float scale = (interpolatedTime) * 2;
            if (scale > 1) {
                scale = 2 - scale;
            }
            targetView.setTranslationY(translationDistance * scale);
            if (scaleY != 1.0f) {
                // Scale runs linearly from 1 to scaleY with the same factor; for example, scaleY
                // 1.2 at factor 0.5 gives 1.1. The step is skipped when scaleY is 1, so the view's
                // own scale is left alone.
                float targetScale = (scaleY - 1.0f) * scale + 1.0f;
                targetView.setScaleY(targetScale);
            }
        }
    }
}
