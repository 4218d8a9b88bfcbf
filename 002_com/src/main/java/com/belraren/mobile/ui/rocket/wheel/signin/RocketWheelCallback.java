/*
 * Single-method hook that RocketWheelManager.tryShow calls with the reward when the wheel should
 * appear.
 */
package com.belraren.mobile.ui.rocket.wheel.signin;

public interface RocketWheelCallback {

    void show(DailySignInReward reward);
}
