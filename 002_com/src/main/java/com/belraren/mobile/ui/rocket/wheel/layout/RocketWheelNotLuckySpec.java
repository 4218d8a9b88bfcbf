/*
 * Narrow slot, 35 wide by 280 high, for the view R.id.rocket_wheel_not_lucky;
 * RocketWheelConfig.notLucky holds it.
 */
package com.belraren.mobile.ui.rocket.wheel.layout;

import com.belraren.shortvideo.R;

public class RocketWheelNotLuckySpec implements WheelSizeSpec {

    @Override
    public int getWidth() {
        return 35;
    }

    @Override
    public int getHeight() {
        return 280;
    }

    @Override
    public int getViewId() {
        return R.id.rocket_wheel_not_lucky;
    }
}
