/*
 * Callbacks an owner sets on the wheel to hear main, other and extra taps.
 */
package com.belraren.mobile.ui.rocket.wheel;

public interface WheelComponentClickListener {

    void onMainClick();

    void onOtherClick();

    void onExtraClick();
}
