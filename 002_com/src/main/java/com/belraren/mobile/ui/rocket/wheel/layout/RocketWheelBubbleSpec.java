/*
 * Square 120 by 120 size for the view R.id.rocket_wheel_bubble; RocketWheelConfig creates one as
 * its bubble field.
 */
package com.belraren.mobile.ui.rocket.wheel.layout;

import com.belraren.shortvideo.R;

public class RocketWheelBubbleSpec implements WheelSizeSpec {

    @Override
    public int getWidth() {
        return 120;
    }

    @Override
    public int getHeight() {
        return 120;
    }

    @Override
    public int getViewId() {
        return R.id.rocket_wheel_bubble;
    }
}
