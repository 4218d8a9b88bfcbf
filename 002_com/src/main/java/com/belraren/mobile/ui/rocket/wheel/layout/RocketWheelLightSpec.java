/*
 * Square 700 by 700 size, just under the 750 container, for R.id.rocket_wheel_light via
 * RocketWheelConfig.light.
 */
package com.belraren.mobile.ui.rocket.wheel.layout;

import com.belraren.shortvideo.R;

public class RocketWheelLightSpec implements WheelSizeSpec {

    @Override
    public int getWidth() {
        return 700;
    }

    @Override
    public int getHeight() {
        return 700;
    }

    @Override
    public int getViewId() {
        return R.id.rocket_wheel_light;
    }
}
