/*
 * Fixed 145 wide by 310 high slot bound to the view R.id.rocket_wheel_acquire_content;
 * RocketWheelConfig's acquireContent field uses it.
 */
package com.belraren.mobile.ui.rocket.wheel.layout;

import com.belraren.shortvideo.R;

public class RocketWheelAcquireContentSpec implements WheelSizeSpec {
    @Override
    public int getWidth() {
        return 145;
    }

    @Override
    public int getHeight() {
        return 310;
    }

    @Override
    public int getViewId() {
        return R.id.rocket_wheel_acquire_content;
    }
}
