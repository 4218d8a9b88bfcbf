/*
 * Constant width 200 and height 750 for the view R.id.rocket_wheel_title, used as
 * RocketWheelConfig.title.
 */
package com.belraren.mobile.ui.rocket.wheel.layout;

import com.belraren.shortvideo.R;

public class RocketWheelTitleSpec implements WheelSizeSpec {

    @Override
    public int getWidth() {
        return 200;
    }

    @Override
    public int getHeight() {
        return 750;
    }

    @Override
    public int getViewId() {
        return R.id.rocket_wheel_title;
    }
}
