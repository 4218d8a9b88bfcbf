/*
 * Contract for one fixed layout slot: its width, height and Android view resource id.
 */
package com.belraren.mobile.ui.rocket.wheel.layout;

public interface WheelSizeSpec {

    int getWidth();

    int getHeight();

    int getViewId();
}
