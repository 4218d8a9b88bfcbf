/*
 * Square 412 by 412 for the view R.id.rocket_wheel, matching RocketWheelResultSpec;
 * RocketWheelConfig.wheel holds it.
 */
package com.belraren.mobile.ui.rocket.wheel.layout;

import com.belraren.shortvideo.R;

public class RocketWheelSpec implements WheelSizeSpec {

    @Override
    public int getWidth() {
        return 412;
    }

    @Override
    public int getHeight() {
        return 412;
    }

    @Override
    public int getViewId() {
        return R.id.rocket_wheel;
    }
}
