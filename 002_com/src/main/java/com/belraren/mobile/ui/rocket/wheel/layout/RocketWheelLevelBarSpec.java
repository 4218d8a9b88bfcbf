/*
 * Returns width 105 and height 136 with the view id R.id.rocket_wheel_level_bar, stored in
 * RocketWheelConfig.levelBar.
 */
package com.belraren.mobile.ui.rocket.wheel.layout;

import com.belraren.shortvideo.R;

public class RocketWheelLevelBarSpec implements WheelSizeSpec {

    @Override
    public int getWidth() {
        return 105;
    }

    @Override
    public int getHeight() {
        return 136;
    }

    @Override
    public int getViewId() {
        return R.id.rocket_wheel_level_bar;
    }
}
