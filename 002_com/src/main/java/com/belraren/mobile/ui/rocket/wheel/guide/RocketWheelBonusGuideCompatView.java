/*
 * Bonus guide screen for devices without animation: updateContent makes every part visible at once
 * and loads all images, light images included, straight away. Taps follow the animated variant's
 * rules without the click report.
 */
package com.belraren.mobile.ui.rocket.wheel.guide;

import android.content.Context;
import android.view.View;

import com.belraren.shortvideo.R;

import app.util.AnimationHelper;

public class RocketWheelBonusGuideCompatView extends RocketWheelGuideView {

    public RocketWheelBonusGuideCompatView(Context context) {
        super(context);
    }

    @Override
    protected void updateContent() {
        // Sets the ready state that onViewClick checks before handling the description tap.
        wheelState.setState(100);
        showTomorrowMessage();
        // Plain visibility changes stand in for the animated variant's entrance animations.
        prizeBadge.setVisibility(View.VISIBLE);
        giftContainer.setVisibility(View.VISIBLE);
        tomorrowContainer.setVisibility(View.VISIBLE);
        prizeImage.setVisibility(View.VISIBLE);
        subIcon.setVisibility(View.VISIBLE);
        buttonContainer.setVisibility(View.VISIBLE);
        starView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        loadImage(loginTomorrowView, R.drawable.rocket_wheel_title_login_tomorrow);
        loadImage(starView, R.drawable.rocket_wheel_title_star);
        // With no animator callback here, the light images are loaded at once rather than on
        // entry.
        loadImage(twinkleView, R.drawable.rocket_wheel_twinkle_light_slow);
        loadImage(crazyLightView, R.drawable.rocket_wheel_crazy_light);
        if (defaultPrize != null) {
            loadImage(prizeImage, defaultPrize.getThird());
            prizeBadge.setImageResource(defaultPrize.getSecond());
            subIcon.setImageResource(defaultPrize.getFourth());
        }
    }

    @Override
    public void onViewClick(View view) {
        if (AnimationHelper.isDoubleClick()) {
            return;
        }

        // Unlike the animated bonus view, this tap sends no click report before closing.
        if (wheelConfig.description.getViewId() == view.getId()) {
            if (wheelState.getState() == 100) {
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
}
