/*
 * Adapts Animator.AnimatorListener to a three-method Callbacks interface for start, repeat and
 * cancel, ignoring end; a null callbacks object turns every event into a no-op.
 */
package com.belraren.mobile.ui.rocket.wheel.animation;

import android.animation.Animator;

public class WheelAnimatorListener implements Animator.AnimatorListener {
    private Callbacks callbacks;

    public interface Callbacks {
        void onStarted();

        void onRepeated();

        void onCancelled();
    }

    public WheelAnimatorListener(final Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onAnimationStart(final Animator animator) {
        if (this.callbacks != null) {
            callbacks.onStarted();
        }
    }

    @Override
    public void onAnimationEnd(final Animator animator) {
    }

    @Override
    public void onAnimationCancel(final Animator animator) {
        // Detaching first means a later cancel or restart of the same animator cannot run
        // onCancelled again, for example when cancelSpin is called twice.
        animator.removeListener(this);
        if (this.callbacks != null) {
            callbacks.onCancelled();
        }
    }

    @Override
    public void onAnimationRepeat(final Animator animator) {
        if (this.callbacks != null) {
            callbacks.onRepeated();
        }
    }
}
