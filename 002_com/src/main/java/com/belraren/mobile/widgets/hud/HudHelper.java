package com.belraren.mobile.widgets.hud;

import android.view.View;

/**
 * The container forms of LoadingHud under the names some screens use.
 */
public class HudHelper {

    public static void show(View container) {
        LoadingHud.show(container);
    }

    public static void showLoading(View container) {
        LoadingHud.show(container);
    }

    /**
     * Also dims the container by alpha (0 to 1).
     */
    public static void showWithAlpha(View container, float alpha) {
        LoadingHud.show(container, alpha);
    }

    public static void hide(View container) {
        LoadingHud.hide(container);
    }

    public static void hideLoading(View container) {
        LoadingHud.hide(container);
    }

    public static void dismiss(View container) {
        LoadingHud.hide(container);
    }
}
