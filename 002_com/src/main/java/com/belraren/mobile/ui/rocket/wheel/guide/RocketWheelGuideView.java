/*
 * Base for the guide screens: holds the type constants, the play-end listener and the popup
 * analytics events. updateIfReady draws subclass content only when the device is received and the
 * screen size update succeeds.
 */
package com.belraren.mobile.ui.rocket.wheel.guide;

import android.content.Context;
import android.os.Bundle;

import com.belraren.mobile.ui.rocket.wheel.RocketWheelGenericView;
import com.belraren.mobile.ui.rocket.wheel.WheelEndListener;

import app.util.AppAnalytics;

public abstract class RocketWheelGuideView extends RocketWheelGenericView {
    public static final int TYPE_REGISTER = 0;
    public static final int TYPE_BONUS = 1;

    /**
     * Register guides call this when their main button is tapped; the bonus guides use the
     * component listener instead.
     */
    protected WheelEndListener playListener;

    public RocketWheelGuideView(Context context) {
        super(context);
    }

    public void setPlayButtonClickListener(WheelEndListener listener) {
        this.playListener = listener;
    }

    protected void reportLaunchedPopupClick() {
        AppAnalytics.logEvent("roctet_launched_popup_click", (Bundle) null);
    }

    protected void reportLaunchedPopupShow() {
        AppAnalytics.logEvent("roctet_launched_popup_show", (Bundle) null);
    }

    /**
     * The && short-circuits, so updateScreenSize is not called when the device has not been
     * received, and content is skipped if either check fails.
     */
    public void updateIfReady() {
        if (isDeviceReceived() && updateScreenSize()) {
            updateContent();
        }
    }

    abstract protected void updateContent();
}
