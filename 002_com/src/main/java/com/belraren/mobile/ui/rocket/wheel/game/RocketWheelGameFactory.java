/*
 * Picks the wheel game view variant, animated when the caller says animation is supported and
 * compat otherwise, sized to fill its parent.
 */
package com.belraren.mobile.ui.rocket.wheel.game;

import android.content.Context;
import android.view.ViewGroup;

public class RocketWheelGameFactory {

    public static RocketWheelGameView createView(boolean animationSupported, Context context) {
        RocketWheelGameView view;
        if (animationSupported) {
            view = new RocketWheelGameAnimationView(context);
        } else {
            view = new RocketWheelGameCompatView(context);
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }
}
