/*
 * Game variant without the animator: every step sets visibility and images directly. onRefresh
 * shows the prize in state 100, or in -201 with the per-device message. A main tap in 100 launches
 * (101). A received result jumps straight to 201 and the result panel, and the next tap dismisses
 * to 999 with the default prize and tomorrow text. A failed receive sets -200 and records the
 * time, and a main tap more than COOLDOWN_MS later returns to 100.
 */
package com.belraren.mobile.ui.rocket.wheel.game;

import android.content.Context;
import android.view.View;

import com.belraren.mobile.ui.rocket.wheel.lottery.WheelPair;
import com.belraren.shortvideo.R;

import app.util.AnimationHelper;

public class RocketWheelGameCompatView extends RocketWheelGameView {

    private static final long COOLDOWN_MS = 5000;
    /**
     * Time of the last onReset in epoch millis; 0 before any reset.
     */
    private long lastClickTime;

    public RocketWheelGameCompatView(Context context) {
        super(context);
    }

    private void showReceivedState() {
        // State 100 lets a main tap launch; -201 sends the tap to onMainClick and shows the
        // per-device limit.
        if (isDeviceCanReceive()) {
            wheelState.setState(100);
        } else {
            wheelState.setState(-201);
            setMessage(getResources().getString(R.string.close_device_can_only_receive_a_rocket_per_day));
        }

        rocketContainer.setVisibility(VISIBLE);
        prizeBadge.setVisibility(VISIBLE);
        giftContainer.setVisibility(VISIBLE);
        tomorrowContainer.setVisibility(VISIBLE);
        prizeImage.setVisibility(VISIBLE);
        subIcon.setVisibility(VISIBLE);
        mainTextView.setVisibility(VISIBLE);
        starView.setVisibility(VISIBLE);
        backButton.setVisibility(VISIBLE);

        loadImage(twinkleView, R.drawable.rocket_wheel_twinkle_light_slow);

        loadImage(starView, R.drawable.rocket_wheel_title_star);
        if (null != currentPrize) {
            loadImage(prizeImage, currentPrize.getThird());
            prizeBadge.setImageResource(currentPrize.getSecond());
            subIcon.setImageResource(currentPrize.getFourth());
        }
    }

    @Override
    public void showReceivedInfo(WheelPair resultProvider) {
        // Goes straight to 201, with no spin, so the next main tap requests dismissal.
        wheelState.setState(201);
        rocketView.setVisibility(GONE);
        buttonContainer.setVisibility(VISIBLE);

        mainTextView.setVisibility(VISIBLE);
        if (null != currentPrize) {
            prizeBadge.setImageResource(currentPrize.getSecond());
        }

        loadImage(waitingView, R.drawable.ic_rocket_waiting_for_launch);
        if (getRocketCount() == 0) {
            notLuckyView.setImageResource(R.drawable.rocket_wheel_not_lucky);
            notLuckyView.setVisibility(VISIBLE);
        } else {
            loadImage(acquireView, R.drawable.rocket_wheel_acquire);
        }
        resultCountView.setText(getResources().getString(R.string.result_rocket_count, getRocketCount()));
        resultCountView.setVisibility(VISIBLE);

        resultContainer.setVisibility(VISIBLE);


        // Set last so the come-tomorrow text replaces the main button's label.
        mainTextView.setText(getResources().getString(R.string.come_here_tomorrow));
    }

    @Override
    public void onDismissRequested() {
        // State 999 sends the next main tap to onMainClick.
        wheelState.setState(999);
        rocketContainer.setVisibility(GONE);
        buttonContainer.setVisibility(GONE);
        if (null != defaultPrize) {
            loadImage(prizeImage, defaultPrize.getThird());
            prizeBadge.setImageResource(defaultPrize.getSecond());
            subIcon.setImageResource(defaultPrize.getFourth());
        }
        loadImage(loginTomorrowView, R.drawable.rocket_wheel_title_login_tomorrow);
        loadImage(crazyLightView, R.drawable.rocket_wheel_crazy_light);
        loadImage(twinkleView, R.drawable.rocket_wheel_twinkle_light_slow);

        showTomorrowMessage();
    }

    @Override
    public void onStartLottery() {
        wheelState.setState(101);
        notifyLaunch();
        loadImage(rocketView, R.drawable.rocket_wheel_rocket);
        loadImage(twinkleView, R.drawable.rocket_wheel_twinkle_light_fast);
    }

    @Override
    public void onRefresh() {
        if (isWheelReady() && isDeviceReceived()) {
            showReceivedState();
        }
    }

    @Override
    public void onViewClick(View v) {
        if (AnimationHelper.isDoubleClick()) {
            return;
        }
        if (wheelConfig.description.getViewId() == v.getId()) {
            switch (wheelState.getState()) {
                case 100:
                    onStartLottery();
                    break;
                case 201:
                    onDismissRequested();
                    break;
                case -201:
                case 999:
                    if (null != componentClickListener) {
                        componentClickListener.onMainClick();
                    }
                    break;
                case -200:
                    // This tap only re-enables launching; it does not launch. With a reset at
                    // 10,000 ms, a tap at 15,000 does nothing and a tap at 15,001 sets 100, so
                    // another tap is needed to launch.
                    if (System.currentTimeMillis() > lastClickTime + COOLDOWN_MS) {
                        wheelState.setState(100);
                    }
                    break;
                default:
            }
        } else {
            if (null != componentClickListener) {
                componentClickListener.onOtherClick();
            }
        }
    }

    @Override
    public void onReset() {
        wheelState.setState(-200);
        // Recorded so the -200 tap check measures the cooldown from this reset.
        lastClickTime = System.currentTimeMillis();
        rocketView.setVisibility(View.GONE);
        if (null != controllerDelegate) {
            controllerDelegate.onAcquireRocketError();
        }
        loadImage(twinkleView, R.drawable.rocket_wheel_twinkle_light_slow);
    }
}
