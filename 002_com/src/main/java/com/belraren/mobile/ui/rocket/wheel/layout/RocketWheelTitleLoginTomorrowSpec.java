/*
 * Same 200 wide by 750 high as RocketWheelTitleSpec, but for
 * R.id.rocket_wheel_title_login_tomorrow in RocketWheelConfig.titleLoginTomorrow.
 */
package com.belraren.mobile.ui.rocket.wheel.layout;

import com.belraren.shortvideo.R;

public class RocketWheelTitleLoginTomorrowSpec implements WheelSizeSpec {
    @Override
    public int getWidth() {
        return 200;
    }

    @Override
    public int getHeight() {
        return 750;
    }

    @Override
    public int getViewId() {
        return R.id.rocket_wheel_title_login_tomorrow;
    }
}
