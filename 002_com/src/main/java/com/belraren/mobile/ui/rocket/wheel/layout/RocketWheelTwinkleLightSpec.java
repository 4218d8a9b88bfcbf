/*
 * Square 540 by 540 size for R.id.rocket_wheel_twinkle_light, smaller than the 700 light;
 * RocketWheelConfig.twinkleLight holds it.
 */
package com.belraren.mobile.ui.rocket.wheel.layout;

import com.belraren.shortvideo.R;

public class RocketWheelTwinkleLightSpec implements WheelSizeSpec {
    @Override
    public int getWidth() {
        return 540;
    }

    @Override
    public int getHeight() {
        return 540;
    }

    @Override
    public int getViewId() {
        return R.id.rocket_wheel_twinkle_light;
    }
}
