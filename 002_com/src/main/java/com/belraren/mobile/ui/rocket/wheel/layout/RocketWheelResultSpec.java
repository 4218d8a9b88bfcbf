/*
 * Square 412 by 412, the same size RocketWheelSpec returns, for R.id.rocket_wheel_result in
 * RocketWheelConfig.result.
 */
package com.belraren.mobile.ui.rocket.wheel.layout;

import com.belraren.shortvideo.R;

public class RocketWheelResultSpec implements WheelSizeSpec {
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
        return R.id.rocket_wheel_result;
    }
}
