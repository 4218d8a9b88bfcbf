/*
 * Listener interface with a single no-argument onStart callback.
 */
package com.belraren.mobile.ui.rocket.wheel;

public interface WheelStartListener {
    void onStart();
}
