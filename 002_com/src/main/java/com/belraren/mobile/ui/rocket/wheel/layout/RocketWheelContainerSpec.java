/*
 * Square 750 by 750 size for R.id.rocket_wheel_container, the largest square among the specs;
 * RocketWheelConfig holds it as container.
 */
package com.belraren.mobile.ui.rocket.wheel.layout;

import com.belraren.shortvideo.R;

public class RocketWheelContainerSpec implements WheelSizeSpec {

    @Override
    public int getWidth() {
        return 750;
    }

    @Override
    public int getHeight() {
        return 750;
    }

    @Override
    public int getViewId() {
        return R.id.rocket_wheel_container;
    }
}
