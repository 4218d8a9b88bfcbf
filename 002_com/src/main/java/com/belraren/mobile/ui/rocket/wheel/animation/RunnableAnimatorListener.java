package com.belraren.mobile.ui.rocket.wheel.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener that runs the given Runnable when the animation ends.
 */
public class RunnableAnimatorListener extends AnimatorListenerAdapter {

    private final Runnable onEnd;

    public RunnableAnimatorListener(Runnable onEnd) {
        this.onEnd = onEnd;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (onEnd != null) {
            onEnd.run();
        }
    }
}
