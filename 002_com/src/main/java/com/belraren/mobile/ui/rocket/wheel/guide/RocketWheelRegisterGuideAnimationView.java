/*
 * Register guide screen with entrance animations: updateContent marks the view ready, slides the
 * rocket in from the top, animates the remaining parts and loads the current prize. A ready-state
 * tap on the description view ends the guide through the play listener; other taps go to
 * onOtherClick.
 */
package com.belraren.mobile.ui.rocket.wheel.guide;

import android.content.Context;
import android.view.View;

import com.belraren.mobile.ui.rocket.wheel.animation.WheelAnimator;
import com.belraren.shortvideo.R;

import app.util.AnimationHelper;

public class RocketWheelRegisterGuideAnimationView extends RocketWheelGuideView {
    private WheelAnimator animator;

    public RocketWheelRegisterGuideAnimationView(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // Built with no callback object, unlike the bonus variant that passes itself, so no light
        // images are loaded on entry.
        animator = new WheelAnimator(null);
    }

    @Override
    protected void updateContent() {
        wheelState.setState(100);
        animator.slideInFromTop(rocketContainer);
        animator.scaleInThenSpin(prizeBadge);
        animator.scaleIn(giftContainer);
        animator.scaleIn(tomorrowContainer);
        animator.slideUpIn(prizeImage);
        animator.slideInFromRight(subIcon);
        animator.zoomIn(buttonContainer);
        animator.fadeIn(starView);
        animator.fadeIn(backButton);
        loadImage(starView, R.drawable.rocket_wheel_title_star);
        // The register guide shows the current prize, while the bonus guides use the default
        // prize.
        if (currentPrize != null) {
            loadImage(prizeImage, currentPrize.getThird());
            prizeBadge.setImageResource(currentPrize.getSecond());
            subIcon.setImageResource(currentPrize.getFourth());
        }
    }

    @Override
    public void onViewClick(View view) {
        if (AnimationHelper.isDoubleClick()) {
            return;
        }

        // The description tap reports no click here and ends through the play listener, which the
        // guide dialog forwards and then dismisses.
        if (wheelConfig.description.getViewId() == view.getId()) {
            if (wheelState.getState() == 100) {
                if (playListener != null) {
                    playListener.onEnd();
                }
            }
        } else {
            if (componentClickListener != null) {
                componentClickListener.onOtherClick();
            }
        }
    }
}
