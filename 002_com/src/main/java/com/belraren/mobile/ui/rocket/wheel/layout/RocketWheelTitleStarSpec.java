/*
 * Returns width 130 and height 570 with the view id R.id.rocket_wheel_title_star, held by
 * RocketWheelConfig.titleStar.
 */
package com.belraren.mobile.ui.rocket.wheel.layout;

import com.belraren.shortvideo.R;

public class RocketWheelTitleStarSpec implements WheelSizeSpec {
    @Override
    public int getWidth() {
        return 130;
    }

    @Override
    public int getHeight() {
        return 570;
    }

    @Override
    public int getViewId() {
        return R.id.rocket_wheel_title_star;
    }
}
