/*
 * Returns a constant 113 by 273 size (width, height) and the view id R.id.rocket_wheel_acquire,
 * held by RocketWheelConfig.acquire.
 */
package com.belraren.mobile.ui.rocket.wheel.layout;

import com.belraren.shortvideo.R;

public class RocketWheelAcquireSpec implements WheelSizeSpec {

    @Override
    public int getWidth() {
        return 113;
    }

    @Override
    public int getHeight() {
        return 273;
    }

    @Override
    public int getViewId() {
        return R.id.rocket_wheel_acquire;
    }
}
