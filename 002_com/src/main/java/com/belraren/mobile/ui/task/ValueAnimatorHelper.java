/*
 * Static helpers that build, start and return a ValueAnimator, so the caller can cancel it or add
 * listeners. Each frame's value is pushed to a one-method callback.
 */
package com.belraren.mobile.ui.task;

import android.animation.ValueAnimator;

/**
 * Counts a number from one value to another over a duration, reporting each frame's value.
 */
public class ValueAnimatorHelper {

    public interface IntCallback {
        void onValue(int value);
    }

    public interface FloatCallback {
        void onValue(float value);
    }

    public static ValueAnimator animateInt(int from, int to, long duration, IntCallback callback) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        // A negative duration is clamped to 0, because ValueAnimator.setDuration throws
        // IllegalArgumentException for negative values.
        animator.setDuration(Math.max(0L, duration));
        // ofInt yields Integer animated values, so the cast holds. The callback runs on every
        // frame, not only at the end.
        animator.addUpdateListener(a -> callback.onValue((Integer) a.getAnimatedValue()));
        animator.start();
        return animator;
    }

    public static ValueAnimator animateFloat(float from, float to, long duration, FloatCallback callback) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(Math.max(0L, duration));
        // ofFloat yields Float animated values. As with the int version, every frame reaches the
        // callback.
        animator.addUpdateListener(a -> callback.onValue((Float) a.getAnimatedValue()));
        animator.start();
        return animator;
    }
}
