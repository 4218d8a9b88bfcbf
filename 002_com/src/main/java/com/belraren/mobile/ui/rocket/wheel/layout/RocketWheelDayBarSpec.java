/*
 * Constant 267 wide by 550 high for the view R.id.rocket_wheel_day_bar, held by
 * RocketWheelConfig.dayBar.
 */
package com.belraren.mobile.ui.rocket.wheel.layout;

import com.belraren.shortvideo.R;

public class RocketWheelDayBarSpec implements WheelSizeSpec {

    @Override
    public int getWidth() {
        return 267;
    }

    @Override
    public int getHeight() {
        return 550;
    }

    @Override
    public int getViewId() {
        return R.id.rocket_wheel_day_bar;
    }
}
