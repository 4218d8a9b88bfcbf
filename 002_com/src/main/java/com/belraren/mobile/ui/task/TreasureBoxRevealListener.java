/*
 * Animation listener that, once the animation it is attached to ends, reveals the treasure box
 * dialog's reward and coin views. The reward view fades in while dropping from slideDistance
 * pixels above its place; the coin view grows vertically from zero height. Both use a bounce
 * interpolator over one second and are made visible right after their animation starts.
 */
package com.belraren.mobile.ui.task;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

class TreasureBoxRevealListener implements Animation.AnimationListener {

    /**
     * Access to the dialog's rewardView and coinView goes through this holder, so it must already
     * hold a dialog when the first animation ends.
     */
    final TreasureBoxDialog.TreasureBoxDialogHolder dialogHolder;
    final int slideDistance;

    TreasureBoxRevealListener(TreasureBoxDialog.TreasureBoxDialogHolder treasureBoxDialog, int slideDistance) {
        this.dialogHolder = treasureBoxDialog;
        this.slideDistance = slideDistance;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Passing true makes every child animation use the set's bounce interpolator.
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new BounceInterpolator());
        set.setDuration(1000);
        set.addAnimation(new AlphaAnimation(0, 1));
        // Starts slideDistance pixels above the final position and ends at it, so a larger value
        // gives a longer drop.
        set.addAnimation(new TranslateAnimation(0, 0, -slideDistance, 0));

        // reward view
        dialogHolder.dialog.rewardView.startAnimation(set);
        dialogHolder.dialog.rewardView.setVisibility(View.VISIBLE);

        // coin view
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1, 0, 1);
        scaleAnimation.setInterpolator(new BounceInterpolator());
        scaleAnimation.setDuration(1000);
        dialogHolder.dialog.coinView.startAnimation(scaleAnimation);
        dialogHolder.dialog.coinView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

}
