/*
 * Chooses one of four guide views from two inputs: animation support, which needs animations on
 * and power save off, and the guide type. Any type other than TYPE_REGISTER, TYPE_BONUS included,
 * gives a bonus view. The result is sized to fill its parent.
 */
package com.belraren.mobile.ui.rocket.wheel.guide;

import android.content.Context;
import android.view.ViewGroup;

import app.util.DeviceUtils;

public class RocketWheelGuideFactory {
    public static RocketWheelGuideView createGuideView(Context context, int type) {
        RocketWheelGuideView view;
        if (isAnimationSupported(context)) {
            // For example, TYPE_REGISTER on a device in power save mode gives the register compat
            // view.
            if (type == RocketWheelGuideView.TYPE_REGISTER) {
                view = new RocketWheelRegisterGuideAnimationView(context);
            } else {
                view = new RocketWheelBonusGuideAnimationView(context);
            }
        } else {
            if (type == RocketWheelGuideView.TYPE_REGISTER) {
                view = new RocketWheelRegisterGuideCompatView(context);
            } else {
                view = new RocketWheelBonusGuideCompatView(context);
            }
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * The same test the game dialog uses, so both screens fall back to compat views under the same
     * conditions.
     */
    private static boolean isAnimationSupported(Context context) {
        return DeviceUtils.isAnimationEnabled(context) && !DeviceUtils.isPowerSaveMode(context);
    }
}
