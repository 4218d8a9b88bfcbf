/*
 * Plays a shrink-then-grow pulse on one view, scaling about its centre. scheduleHide posts this
 * runnable, and run starts the hide. When the hide ends, its listener chains into the show unless
 * the cancelling flag is up, and the optional callback hears the end of each half. cancel raises
 * that flag only around clearAnimation, then drops any run still queued.
 */
package com.belraren.mobile.ui.video;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class ScaleAnimator implements Runnable {

    private View view;
    private ScaleAnimation hideAnimation;
    private ScaleAnimation showAnimation;
    private ScaleCallback callback;
    private boolean cancelling;

    /**
     * Builds both animations at once; the view is kept for every later start, clear and post.
     */
    public ScaleAnimator(View view) {
        this.view = view;
        initAnimations();
    }

    /**
     * The null checks leave an animation that already exists untouched, so a second call changes
     * nothing.
     */
    private void initAnimations() {
        if (hideAnimation == null) {
            // Scales x and y from 1 to 0, with both pivots at half the view's own size.
            hideAnimation = new ScaleAnimation(1f, 0f, 1f, 0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            hideAnimation.setDuration(400);
            // Fill-after is off, so the view is drawn at full size again once the shrink ends.
            hideAnimation.setFillAfter(false);
            hideAnimation.setRepeatCount(0); //-1 for infinite repeat,0 for no repeat
            hideAnimation.setInterpolator(new AccelerateInterpolator());
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The chained show adds another 400 ms, making a full pulse 800 ms.
                    if (!cancelling) {
                        startShow();
                    }
                    // Runs after startShow has already been called, so onHideEnd comes after the
                    // show has begun.
                    if (callback != null) {
                        callback.onHideEnd();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        if (showAnimation == null) {
            // The inverse of the hide: scales from 0 back to 1 about the same centre pivot.
            showAnimation = new ScaleAnimation(0f, 1f, 0f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            showAnimation.setDuration(400);
            showAnimation.setFillAfter(false);
            showAnimation.setRepeatCount(0); //-1 for infinite repeat,0 for no repeat
            showAnimation.setInterpolator(new AccelerateInterpolator());
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Callback is optional; with none set, the end of the pulse is silent.
                    if (callback != null) {
                        callback.onShowEnd();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    public void startHide() {
        view.startAnimation(hideAnimation);
    }

    public void startShow() {
        view.startAnimation(showAnimation);
    }

    /**
     * The flag is lowered again right after clearAnimation, so it is up only during that call.
     */
    public void cancel() {
        cancelling = true;
        view.clearAnimation();
        cancelling = false;
        // Removes a run queued by scheduleHide that has not yet started the hide.
        view.removeCallbacks(this);
    }

    @Override
    public void run() {
        startHide();
    }

    public void setCallback(ScaleCallback callback) {
        this.callback = callback;
    }

    /**
     * Clears any running animation and replaces a queued run with a fresh one, so repeated calls
     * leave at most one pending hide.
     */
    public void scheduleHide() {
        view.clearAnimation();
        view.removeCallbacks(this);
        view.post(this);
    }

    public interface ScaleCallback {
        void onShowEnd();

        void onHideEnd();
    }
}
