/*
 * Animated form of the rocket wheel game. A WheelAnimator created in init plays the transitions
 * and calls back into this view, and wheelState's integer codes decide what a main-text tap does
 * and what follows a fade or an angle change. Once ready, onRefresh reveals the prize. A tap in
 * state 100 launches (101) and notifies the controller. A received result sets 200, and the badge
 * spins on angle callbacks. onSpinStopped sets 201 and shows the result panel, and a further tap
 * moves to 99, whose fade-out shows the tomorrow message. A failed receive sets -200.
 */
package com.belraren.mobile.ui.rocket.wheel.game;

import android.content.Context;
import android.view.View;

import com.belraren.mobile.ui.rocket.wheel.animation.WheelAnimator;
import com.belraren.mobile.ui.rocket.wheel.lottery.WheelPair;
import com.belraren.shortvideo.R;

import app.util.AnimationHelper;

public class RocketWheelGameAnimationView extends RocketWheelGameView implements WheelAnimator.WheelAnimatorCallback {

    public static final String TAG = RocketWheelGameAnimationView.class.getSimpleName();

    private WheelAnimator animator;

    public RocketWheelGameAnimationView(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // Created here because init runs in the base constructor; the animator gets this view as
        // its callback.
        animator = new WheelAnimator(this);
    }

    public void launchRocket() {
        // State 101 matches no case in onViewClick, so further main taps are ignored until a
        // result or reset changes the state.
        wheelState.setState(101);
        // 发射火箭
        notifyLaunch();
        animator.cancelSpin();
        // 加载飞行火箭
        loadImage(rocketView, R.drawable.rocket_wheel_rocket);
        // 加载快速转动的旋转光圈
        loadImage(twinkleView, R.drawable.rocket_wheel_twinkle_light_fast);
    }

    @Override
    public void onStartLottery() {
        launchRocket();
    }

    @Override
    public void onRefresh() {
        // Both flags are needed: sizes applied and prize slots loaded. A refresh before that does
        // nothing, so the caller must refresh again later.
        if (isWheelReady() && isDeviceReceived()) {
            showPrizeResult();
        }
    }

    @Override
    public void onDismissRequested() {
        showLoginTomorrow();
    }

    @Override
    public void showReceivedInfo(WheelPair resultProvider) {
        // Set before onShowResult so that angle callbacks in state 200 spin the badge toward the
        // result.
        wheelState.setState(200);
        animator.setResultProvider(resultProvider);
        animator.onShowResult();
    }

    public void showLoginTomorrow() {
        // State 99 makes the next onFadedOut call onIdle, which shows the tomorrow message.
        wheelState.setState(99);
        animator.fadeOut(rocketContainer);
        animator.playEnterAnimation(giftContainer, prizeBadge, buttonContainer, tomorrowContainer, subIcon, prizeImage, backButton);
        animator.fadeOutAndCollapse(mainTextView);
        loadImage(loginTomorrowView, R.drawable.rocket_wheel_title_login_tomorrow);
        twinkleView.setVisibility(View.INVISIBLE);
    }

    public void showDefaultPrize() {
        animator.playEnterAnimation(giftContainer, prizeBadge, buttonContainer, tomorrowContainer, subIcon, prizeImage, backButton);
        if (null != defaultPrize) {
            loadImage(prizeImage, defaultPrize.getThird());
            prizeBadge.setImageResource(defaultPrize.getSecond());
            subIcon.setImageResource(defaultPrize.getFourth());
        }
        buttonContainer.setVisibility(View.GONE);
    }

    private void showPrizeResult() {
        // When the device may not receive, the main text shows the per-device limit, which also
        // widens it.
        if (!isDeviceCanReceive()) {
            setMessage(getResources().getString(R.string.close_device_can_only_receive_a_rocket_per_day));
        }

        animator.fadeIn(rocketContainer);
        animator.scaleIn(prizeBadge);
        animator.fadeIn(giftContainer);
        animator.fadeIn(tomorrowContainer);
        animator.fadeInRotate(prizeImage);
        animator.scaleIn(subIcon);
        animator.fadeInAndExpand(mainTextView);
        animator.fadeIn(starView);
        animator.fadeIn(backButton);

        loadImage(starView, R.drawable.rocket_wheel_title_star);
        // Prize art comes from currentPrize only when a slot was loaded.
        if (null != currentPrize) {
            loadImage(prizeImage, currentPrize.getThird());
            prizeBadge.setImageResource(currentPrize.getSecond());
            subIcon.setImageResource(currentPrize.getFourth());
        }
    }

    @Override
    public void onIdle() {
        showTomorrowMessage();
    }

    @Override
    public void onZoomedIn() {
        // State 100 lets a main tap launch; -201 sends the tap to the component listener's
        // onMainClick.
        wheelState.setState(isDeviceCanReceive() ? 100 : -201);
    }

    @Override
    public void onCollectDone() {
        showDefaultPrize();
    }

    @Override
    public void onSpinStart() {
        // Forwards to the delegate's onAcquireRocketError when one is set. onReset also reaches
        // the delegate this way.
        if (null != controllerDelegate) {
            controllerDelegate.onAcquireRocketError();
        }
    }

    @Override
    public void onSpinStopped() {
        // State 201 makes a main tap request dismissal and makes a later onFadedOut show the
        // come-tomorrow text.
        wheelState.setState(201);
        animator.fadeOutWithDelay(ribbonView, 3000);
        animator.fadeInRotate(buttonContainer);
        animator.fadeOutAndCollapse(mainTextView);

        loadImage(ribbonView, R.drawable.rocket_wheel_ribbon);
        loadImage(waitingView, R.drawable.ic_rocket_waiting_for_launch);
        // The count comes from the last setRocketReceivedInfo. A count of 0 shows the not-lucky
        // image and 3 loads the acquire image; either way the count is formatted into the result
        // text.
        if (getRocketCount() == 0) {
            notLuckyView.setImageResource(R.drawable.rocket_wheel_not_lucky);
            notLuckyView.setVisibility(VISIBLE);
        } else {
            loadImage(acquireView, R.drawable.rocket_wheel_acquire);
        }
        resultCountView.setText(getResources().getString(R.string.result_rocket_count, getRocketCount()));
        resultCountView.setVisibility(VISIBLE);

        resultContainer.setVisibility(VISIBLE);
    }

    @Override
    public void onResultShown() {
        wheelState.setState(100);
        // 加载慢速转动的旋转光圈
        loadImage(twinkleView, R.drawable.rocket_wheel_twinkle_light_slow);
    }

    @Override
    public void onReset() {
        // State -200 switches onAngleChanged to spinToEnd. A main tap in -200 matches no case in
        // onViewClick.
        wheelState.setState(-200);

        animator.resetSpeed();
        onSpinStart();
    }

    @Override
    public void onEntered() {
        // State 999 sends the next main tap to onMainClick.
        wheelState.setState(999);
        animator.fadeInAndExpand(mainTextView);
        // 加载耀眼的不停旋转的光圈
        loadImage(crazyLightView, R.drawable.rocket_wheel_crazy_light);
        // 加载慢速转动的旋转光圈
        loadImage(twinkleView, R.drawable.rocket_wheel_twinkle_light_slow);
    }

    @Override
    public void onScaledIn() {
        // 加载慢速转动的旋转光圈
        loadImage(twinkleView, R.drawable.rocket_wheel_twinkle_light_slow);
    }

    @Override
    public void onFadedOut() {
        // Only states 99 and 201 continue after a fade-out; other states ignore it.
        switch (wheelState.getState()) {
            case 99:
                onIdle();
                break;
            case 201:
                showComeTomorrow();
                break;
        }
    }

    /**
     * 设置主按钮为明天再来提示
     */
    @Override
    public void showComeTomorrow() {
        mainTextView.setText(getResources().getString(R.string.come_here_tomorrow));
        animator.fadeInAndExpand(mainTextView);
    }

    @Override
    public void onAngleChanged(float angle) {
        // Only states 200 and -200 react. Both hide the flying rocket, and only 200 sets the
        // current prize badge.
        if (wheelState.getState() == 200) {
            animator.spinToResult(prizeBadge, angle);
            rocketView.setVisibility(View.GONE);
            if (null != currentPrize) {
                prizeBadge.setImageResource(currentPrize.getSecond());
            }
        } else if (wheelState.getState() == -200) {
            animator.spinToEnd(prizeBadge, angle);
            rocketView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewClick(View v) {
        // Taps judged a double click are dropped before any state check.
        if (AnimationHelper.isDoubleClick()) {
            return;
        }
        // The description view is the main button. For example, in state 100 a tap runs
        // onStartLottery, which launches and moves to 101. Any other view with a listener, here
        // only the back button, goes to onOtherClick.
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
                default:
            }
        } else {
            if (null != componentClickListener) {
                componentClickListener.onOtherClick();
            }
        }
    }
}
