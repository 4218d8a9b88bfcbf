/*
 * Swaps a TextView's text with a horizontal squash: the view shrinks to zero width, the text is
 * replaced while it is collapsed, and it grows back.
 */
package com.belraren.mobile.ui.task;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.widget.TextView;

/*
    文字切换动画: 横向缩放, 并在中途替换文字
 */
public final class TextSwapAnimator {

    /**
     * The value runs 1 to 0 to 1, so an animated fraction of 0.5 maps to scale 0; from that point
     * setText runs once, since the equality check stops later frames from setting it again. The
     * started animator is returned so the caller can cancel it.
     */
    public static Animator animateTextChange(final TextView textView, final String text, long duration, long delay) {
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setScaleX(((Float) animation.getAnimatedValue()).floatValue());
                if (animation.getAnimatedFraction() >= 0.5f && !TextUtils.equals(text, textView.getText())) {
                    textView.setText(text);
                }
            }
        });
        animator.setStartDelay(delay);
        animator.start();
        return animator;
    }

}
