/*
 * Fixed width 67 and height 173, taller than wide, for R.id.rocket_wheel_description in
 * RocketWheelConfig.description.
 */
package com.belraren.mobile.ui.rocket.wheel.layout;

import com.belraren.shortvideo.R;

public class RocketWheelDescriptionSpec implements WheelSizeSpec {
    @Override
    public int getWidth() {
        return 67;
    }

    @Override
    public int getHeight() {
        return 173;
    }

    @Override
    public int getViewId() {
        return R.id.rocket_wheel_description;
    }
}
