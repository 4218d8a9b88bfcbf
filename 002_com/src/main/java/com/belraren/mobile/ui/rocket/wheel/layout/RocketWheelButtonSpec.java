/*
 * Constant width 106 and height 266 for the view R.id.rocket_wheel_button, used as
 * RocketWheelConfig's button spec.
 */
package com.belraren.mobile.ui.rocket.wheel.layout;

import com.belraren.shortvideo.R;

public class RocketWheelButtonSpec implements WheelSizeSpec {

    @Override
    public int getWidth() {
        return 106;
    }

    @Override
    public int getHeight() {
        return 266;
    }

    @Override
    public int getViewId() {
        return R.id.rocket_wheel_button;
    }
}
