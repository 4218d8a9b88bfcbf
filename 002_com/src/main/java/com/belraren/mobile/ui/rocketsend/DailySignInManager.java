/*
 * Runs the daily sign-in request and spreads its answer across the rocket state: the upper bound
 * and remaining count go to RocketState, its sent-recording set is emptied, and a reward built
 * from the answer goes to the wheel manager. The request starts only when the rocket system is
 * enabled and a user is logged in. Its subscription is kept in a composite so reset can cancel it,
 * and signedDays caches the reward's level for getSignedDays.
 */
package com.belraren.mobile.ui.rocketsend;

import com.belraren.mobile.model.rocket.RocketDailySignInInfo;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.rocket.wheel.signin.DailySignInReward;
import com.belraren.mobile.ui.rocket.wheel.signin.RocketWheelManager;
import com.belraren.mobile.ui.rocket.RocketApi;
import com.belraren.mobile.ui.video.ResponseChecker;

import app.log.LogUtils;
import app.net.RetrofitClient;
import app.util.ConfigManager;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;

public class DailySignInManager {
    public static final int INITIAL_COUNT = 0;
    private static final String TAG = "DailySignInManager";

    private int signedDays = INITIAL_COUNT;
    private CompositeDisposable disposables = new CompositeDisposable();

    public static DailySignInManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public int getSignedDays() {
        return signedDays;
    }

    public void signIn() {
        // check if rocket system is enabled
        if (!ConfigManager.getInstance().isRocketSystemEnabled()) {
            return;
        }

        // check if logged in
        if (!UserSession.getInstance().isLoggedIn()) {
            return;
        }
        // The mapper runs ResponseChecker.checkResponse before taking data, so a rejected response
        // ends in onError instead of onSuccess.
        Single.fromObservable(RetrofitClient.getRetrofit().create(RocketApi.class).signIn())
                .map(response -> {
                    ResponseChecker.checkResponse(response);
                    return response.data;
                })
        .subscribe(new SingleObserver<RocketDailySignInInfo>() {
            @Override
            public void onSuccess(RocketDailySignInInfo info) {
                if (info == null) {
                    return;
                }
                // The upper bound is stored before the count, so updateCount already sees a
                // configured state and can broadcast progress, or start the send manager when the
                // limit is reached.
                LogUtils.logVerbose(TAG, "sign in success");
                // cache the upper bound
                RocketState.getInstance().setUpperBound(info.upper_bound);
                // cache the latest remaining count and notify
                RocketState.getInstance().updateCount(info.remain, true);
                // a new day starts with no recording marked as sent (the answer carries no list)
                RocketState.getInstance().setSentRecordingIds(java.util.Collections.<String>emptyList());
                // insert data for wheel as a new reward
                DailySignInReward reward = new DailySignInReward(info);
                RocketWheelManager.getInstance().setReward(reward);
                // cache signed days
                signedDays = reward.getLevel();
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.logWtf(TAG, "sign in failed. ex=" + e.toString());
                // On failure signedDays and RocketState stay as they were, and the error goes on
                // to ResponseChecker.handleLoginError.
                ResponseChecker.handleLoginError(e);
            }
        });
    }

    private static class InstanceHolder {
        public static DailySignInManager INSTANCE = new DailySignInManager();
    }

    private DailySignInManager() {
    }

    /**
     * clear disposes the tracked subscriptions but keeps the composite usable, so signIn still
     * works after reset.
     */
    public void reset() {
        signedDays = INITIAL_COUNT;
        if (disposables != null) {
            disposables.clear();
        }
    }

    public void setSignedDays(int signedDays) {
        // Negative values are clamped, so -3 is stored as 0.
        if (signedDays < 0) {
            signedDays = 0;
        }
        this.signedDays = signedDays;
    }
}
