/*
 * Returns width 1334 and height 750 for the view R.id.rocket_wheel_ribbon, stored in
 * RocketWheelConfig.ribbon.
 */
package com.belraren.mobile.ui.rocket.wheel.layout;

import com.belraren.shortvideo.R;

public class RocketWheelRibbonSpec implements WheelSizeSpec {
    @Override
    public int getWidth() {
        return 1334;
    }

    @Override
    public int getHeight() {
        return 750;
    }

    @Override
    public int getViewId() {
        return R.id.rocket_wheel_ribbon;
    }
}
