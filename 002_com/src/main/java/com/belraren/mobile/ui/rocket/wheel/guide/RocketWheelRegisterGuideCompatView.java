/*
 * Register guide screen for devices without animation: updateContent makes the rocket and other
 * parts visible at once, loads the slow twinkle and star images and the current prize, and reports
 * the popup as shown. A ready-state tap on the description view reports the click and ends the
 * guide; other taps go to onOtherClick.
 */
package com.belraren.mobile.ui.rocket.wheel.guide;

import android.content.Context;
import android.view.View;

import com.belraren.shortvideo.R;

import app.util.AnimationHelper;

public class RocketWheelRegisterGuideCompatView extends RocketWheelGuideView {

    public RocketWheelRegisterGuideCompatView(Context context) {
        super(context);
    }

    @Override
    protected void updateContent() {
        // Sets the ready state that onViewClick checks before ending the guide.
        wheelState.setState(100);
        rocketContainer.setVisibility(View.VISIBLE);
        prizeBadge.setVisibility(View.VISIBLE);
        giftContainer.setVisibility(View.VISIBLE);
        tomorrowContainer.setVisibility(View.VISIBLE);
        prizeImage.setVisibility(View.VISIBLE);
        subIcon.setVisibility(View.VISIBLE);
        buttonContainer.setVisibility(View.VISIBLE);
        starView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        // Without entrance callbacks, the twinkle light is loaded directly here.
        loadImage(twinkleView, R.drawable.rocket_wheel_twinkle_light_slow);
        loadImage(starView, R.drawable.rocket_wheel_title_star);
        if (currentPrize != null) {
            loadImage(prizeImage, currentPrize.getThird());
            prizeBadge.setImageResource(currentPrize.getSecond());
            subIcon.setImageResource(currentPrize.getFourth());
        }
        // Reported after content is set, so it is sent only when updateIfReady passed its checks.
        reportLaunchedPopupShow();
    }

    @Override
    public void onViewClick(View view) {
        if (AnimationHelper.isDoubleClick()) {
            return;
        }

        if (wheelConfig.description.getViewId() == view.getId()) {
            if (wheelState.getState() == 100) {
                // The click is reported before onEnd, because the dialog dismisses inside that
                // callback.
                reportLaunchedPopupClick();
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
