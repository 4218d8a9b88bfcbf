/*
 * Holds a splash video ad event and returns it from getValue already cast to its own type.
 */
package com.belraren.mobile.ui.video.source;

import com.belraren.mobile.model.main.SplashVideoAdEvent;

public class SplashAdHolder extends ValueHolder {
    public SplashAdHolder(SplashVideoAdEvent value) {
        super(value);
    }

    @Override
    public SplashVideoAdEvent getValue() {
        return (SplashVideoAdEvent) super.getValue();
    }
}
