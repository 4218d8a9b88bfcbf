/*
 * Bonus guide screen that brings its parts in with animations. updateContent marks the view ready,
 * starts an entrance animation on each element and loads its images and the default prize. The
 * animator calls back into this view, and only onEntered does work, loading the light images once
 * the entrance runs. A tap on the description view dismisses through the component listener once
 * the view is ready; any other view's tap goes to onOtherClick.
 */
package com.belraren.mobile.ui.rocket.wheel.guide;

import android.content.Context;
import android.view.View;

import com.belraren.mobile.ui.rocket.wheel.animation.WheelAnimator;
import com.belraren.shortvideo.R;

import app.util.AnimationHelper;

public class RocketWheelBonusGuideAnimationView extends RocketWheelGuideView implements WheelAnimator.WheelAnimatorCallback {

    private WheelAnimator animator;

    public RocketWheelBonusGuideAnimationView(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // Passing this view as the callback is what lets onEntered load the light images.
        animator = new WheelAnimator(this);
    }

    @Override
    protected void updateContent() {
        // 100 is the state onViewClick requires before acting on the description tap, so taps
        // before updateContent are ignored.
        wheelState.setState(100);
        showTomorrowMessage();

        animator.scaleInThenSpin(prizeBadge);
        animator.scaleIn(giftContainer);
        animator.scaleIn(tomorrowContainer);
        animator.slideUpIn(prizeImage);
        animator.slideInFromRight(subIcon);
        animator.zoomIn(buttonContainer);
        animator.fadeIn(starView);
        animator.fadeIn(backButton);

        loadImage(loginTomorrowView, R.drawable.rocket_wheel_title_login_tomorrow);
        loadImage(starView, R.drawable.rocket_wheel_title_star);
        // With no default prize, the prize image, badge and sub icon keep whatever they already
        // showed.
        if (defaultPrize != null) {
            loadImage(prizeImage, defaultPrize.getThird());
            prizeBadge.setImageResource(defaultPrize.getSecond());
            subIcon.setImageResource(defaultPrize.getFourth());
        }
        reportLaunchedPopupShow();
    }

    @Override
    public void onViewClick(View view) {
        // Rapid repeat taps are dropped before any listener is reached.
        if (AnimationHelper.isDoubleClick()) {
            return;
        }

        // The description view acts as the main button: it reports the click and asks the host to
        // close.
        if (wheelConfig.description.getViewId() == view.getId()) {
            if (wheelState.getState() == 100) {
                reportLaunchedPopupClick();
                if (componentClickListener != null) {
                    componentClickListener.onMainClick();
                }
            }
        } else {
            if (componentClickListener != null) {
                componentClickListener.onOtherClick();
            }
        }
    }

    @Override
    public void onSpinStart() {
        // no operation
    }

    @Override
    public void onAngleChanged(float angle) {
        // no operation
    }

    @Override
    public void onSpinStopped() {
        // no operation
    }

    @Override
    public void onIdle() {
        // no operation
    }

    @Override
    public void onEntered() {
        // The light images load only after the entrance animation reports it has entered, not in
        // updateContent.
        loadImage(twinkleView, R.drawable.rocket_wheel_twinkle_light_slow);
        loadImage(crazyLightView, R.drawable.rocket_wheel_crazy_light);
    }

    @Override
    public void onScaledIn() {
        // no operation
    }

    @Override
    public void onZoomedIn() {
        // no operation
    }

    @Override
    public void showComeTomorrow() {
        // no operation
    }

    @Override
    public void onResultShown() {
        // no operation
    }

    @Override
    public void onCollectDone() {
        // no operation
    }

    @Override
    public void onFadedOut() {
        // no operation
    }
}
