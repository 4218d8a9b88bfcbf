/*
 * Returns width 867 and height 300 for the view R.id.rocket_wheel_rocket, held as
 * RocketWheelConfig.rocket.
 */
package com.belraren.mobile.ui.rocket.wheel.layout;

import com.belraren.shortvideo.R;

public class RocketWheelRocketSpec implements WheelSizeSpec {

    @Override
    public int getWidth() {
        return 867;
    }

    @Override
    public int getHeight() {
        return 300;
    }

    @Override
    public int getViewId() {
        return R.id.rocket_wheel_rocket;
    }
}
