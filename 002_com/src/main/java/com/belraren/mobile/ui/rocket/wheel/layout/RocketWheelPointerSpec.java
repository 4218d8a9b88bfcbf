/*
 * Returns width 179 and height 138, wider than high, for R.id.rocket_wheel_pointer, used as
 * RocketWheelConfig.pointer.
 */
package com.belraren.mobile.ui.rocket.wheel.layout;

import com.belraren.shortvideo.R;

public class RocketWheelPointerSpec implements WheelSizeSpec {

    @Override
    public int getWidth() {
        return 179;
    }

    @Override
    public int getHeight() {
        return 138;
    }

    @Override
    public int getViewId() {
        return R.id.rocket_wheel_pointer;
    }
}
