/*
 * Snapshot of a daily sign-in answer that RocketWheelManager reads to decide whether to show the
 * wheel; the info's lottery flags are stored negated, once, at construction.
 */
package com.belraren.mobile.ui.rocket.wheel.signin;

import com.belraren.mobile.model.rocket.RocketDailySignInInfo;

public class DailySignInReward {

    private int level;
    private boolean returningLevelOne;
    private boolean notLotteryUser;
    private boolean notLotteryDevice;

    public DailySignInReward(RocketDailySignInInfo info) {
        this.level = info.level;
        // This is computed from the level at construction only, so a later setLevel leaves it
        // unchanged; for example, is_new false with level 1 gives true.
        this.returningLevelOne = !info.is_new && level == 1;
        this.notLotteryUser = !info.lottery_user;
        this.notLotteryDevice = !info.lottery_device;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isNotLotteryDevice() {
        return notLotteryDevice;
    }

    public boolean isReturningLevelOne() {
        return returningLevelOne;
    }

    public boolean isNotLotteryUser() {
        return notLotteryUser;
    }

    public int getLevel() {
        return level;
    }
}
