/*
 * Listener interface with a single no-argument onEnd callback.
 */
package com.belraren.mobile.ui.rocket.wheel;

public interface WheelEndListener {
    void onEnd();
}
