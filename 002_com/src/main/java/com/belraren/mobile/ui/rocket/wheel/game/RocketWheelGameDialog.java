/*
 * Hosts a full-screen rocket wheel game and ties it to the lottery request, sign-in and rocket
 * state singletons. The constructor builds the view once, choosing the animated or compat variant
 * and feeding it the reward's level and device eligibility. When the view calls onLaunchStart, the
 * lottery result updates the view, the signed-day count, the stored rocket count and analytics.
 * Showing the dialog suspends RocketWheelManager and dismissing it resumes it. Detaching disposes
 * the pending request.
 */
package com.belraren.mobile.ui.rocket.wheel.game;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.belraren.mobile.model.rocket.RocketLotteryResult;
import com.belraren.mobile.ui.rocket.wheel.WheelComponentClickListener;
import com.belraren.mobile.ui.rocket.wheel.WheelStartListener;
import com.belraren.mobile.ui.rocket.wheel.lottery.RocketLotteryRepository;
import com.belraren.mobile.ui.rocket.wheel.lottery.WheelPair;
import com.belraren.mobile.ui.rocket.wheel.signin.DailySignInReward;
import com.belraren.mobile.ui.rocket.wheel.signin.RocketWheelManager;
import com.belraren.mobile.ui.rocketsend.DailySignInManager;
import com.belraren.mobile.ui.rocketsend.RocketState;
import com.belraren.mobile.ui.video.ResponseChecker;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;

import app.log.LogUtils;
import app.pref.CommonPrefs;
import app.util.AppAnalytics;
import app.util.DeviceUtils;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class RocketWheelGameDialog extends Dialog implements
        RocketWheelGameView.ControllerDelegate, DialogInterface.OnShowListener, DialogInterface.OnDismissListener,
        WheelComponentClickListener {
    private static final String TAG = RocketWheelGameDialog.class.getSimpleName();

    public static final long DELAY_MILLIS = 1000;
    /**
     * Preference flag that keeps the animation prompt from showing again once it has been shown on
     * this device's stored prefs.
     */
    private static final String ANIMATION_PROMPT_KEY = "ROCKET_WHEEL_ENABLE_ANIMATION_PROMPT";

    private RocketLotteryRepository lotteryRequest;
    private RocketWheelGameView wheelView;
    private CompositeDisposable disposables;
    /**
     * Taken from the reward at construction and read on every show, so the toast repeats each time
     * the same dialog is shown.
     */
    private boolean continuousLoginFailed;
    /**
     * Optional; while null, taps routed to onOtherClick do nothing.
     */
    private WheelStartListener clickListener;

    /**
     * The reward is read only here: its level becomes the view's rocket type and its
     * returning-level-one flag is kept for onShow.
     */
    public RocketWheelGameDialog(@NonNull Context context, DailySignInReward reward) {
        super(context, R.style.rocket_wheel_dialog);
        setContentView(R.layout.dialog_rocket_wheel);
        setOnShowListener(this);
        setOnDismissListener(RocketWheelGameDialog.this);

        // Stretch the window to full screen so the wheel view, which also matches its parent,
        // covers the display.
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        final int rocketType = reward.getLevel();
        continuousLoginFailed = reward.isReturningLevelOne();

        disposables = new CompositeDisposable();
        lotteryRequest = new RocketLotteryRepository();

        ViewGroup container = (ViewGroup) findViewById(R.id.container);
        // The variant is fixed here; onShow runs the same check again later to decide on the
        // prompt.
        wheelView = RocketWheelGameFactory.createView(isAnimationSupported(context), context);
        wheelView.setWheelComponentClickListener(this);
        wheelView.setControllerDelegate(this);
        wheelView.setRocketType(rocketType);
        // The reward flags devices that are not lottery devices, so the flag is inverted to say
        // whether this device can receive a rocket.
        wheelView.setDeviceCanReceivedRocket(!reward.isNotLotteryDevice());
        container.addView(wheelView);
    }

    /**
     * The flag is written before the toast is shown, so the 5000 ms prompt appears at most once
     * even if it fails to display.
     */
    private void showAnimationPromptIfNeeded() {
        if (!CommonPrefs.getInstance().getBoolean(ANIMATION_PROMPT_KEY, false)) {
            CommonPrefs.getInstance().putBoolean(ANIMATION_PROMPT_KEY, true);
            ToastUtils.showCustomToast(getContext(),
                    getContext().getResources().getString(R.string.rocket_wheel_animation_enable_prompt), 5000);
        }
    }

    @Override
    public void onMainClick() {
        LogUtils.logVerbose(TAG, "onDismissButtonClicked");

        dismiss();
    }

    @Override
    public void onLaunchStart() {
        // The subscription goes into disposables, so a request still pending when the window
        // detaches is cancelled and its callbacks do not reach the view.
        lotteryRequest.fetchLotteryResult().subscribe(new SingleObserver<RocketLotteryResult>() {
            @Override
            public void onSuccess(RocketLotteryResult result) {
                // One day value drives the view's WheelPair, the signed-day count and the
                // analytics event, so all three agree.
                final int day = result.day;
                wheelView.setRocketReceivedInfo(new WheelPair(day, result.rockets));
                DailySignInManager.getInstance().setSignedDays(day);
                // current_rockets is the total the user now holds, not the amount won, which is
                // result.rockets.
                saveDayProgress(result.current_rockets);
                reportLotteryResult(day, result);
            }

            @Override
            public void onError(Throwable e) {
                // The view shows its failure state first, then the error goes to the shared
                // login-error handling.
                wheelView.setRocketReceivedFailed();
                ResponseChecker.handleLoginError(e);
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }
        });
    }

    @Override
    public void onAcquireRocketError() {
        ToastUtils.showMessageLonger(getContext().getString(R.string.acquire_rocket_error));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.logVerbose(TAG, "onDetachedFromWindow");

        // Once disposed, a CompositeDisposable disposes anything added later at once, so a later
        // onLaunchStart on this dialog would be cancelled straight away.
        if (disposables != null) {
            disposables.dispose();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Pairs with setSuspended(true) in onShow, so the manager is suspended only while this
        // dialog is showing.
        RocketWheelManager.getInstance().setSuspended(false);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Refreshes the view on every show, not only the first.
        wheelView.onRefresh();
        RocketWheelManager.getInstance().setSuspended(true);
        if (continuousLoginFailed) {
            ToastUtils.showShortRes(R.string.rocket_wheel_continuous_login_failed);
        }
        // The prompt only concerns devices that fell back to the compat view because animations
        // are off or power saving is on.
        if (!isAnimationSupported(getContext())) {
            showAnimationPromptIfNeeded();
        }
    }

    private boolean isAnimationSupported(Context context) {
        // Both conditions must hold: with animations on but power save mode on, this returns false
        // and the compat view is used.
        return DeviceUtils.isAnimationEnabled(context) && !DeviceUtils.isPowerSaveMode(context);
    }

    private void saveDayProgress(int count) {
        RocketState.getInstance().updateCount(count, true);
        RocketState.getInstance().setInProgress(true);
    }

    /**
     * Analytics values are sent as strings, for example day 3 with 2 rockets won and 5 held gives
     * "3", "2" and "5".
     */
    private void reportLotteryResult(int day, RocketLotteryResult result) {
        Bundle b = new Bundle();
        b.putString("day", String.valueOf(day));
        b.putString("getrockets", String.valueOf(result.rockets));
        b.putString("hasrockets", String.valueOf(result.current_rockets));
        AppAnalytics.logEvent("rocket_lottery_result", b);
    }

    @Override
    public void onExtraClick() {
        // no operation
    }

    @Override
    public void onOtherClick() {
        // Repeated taps were dropped by the view that hands the tap on. With no start listener set,
        // the tap does nothing.
        if (clickListener != null) {
            clickListener.onStart();
        }
    }

    /**
     * Replaces any earlier listener; passing null makes other-clicks do nothing.
     */
    public void setClickListener(WheelStartListener listener) {
        this.clickListener = listener;
    }
}
