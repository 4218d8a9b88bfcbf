package com.belraren.mobile.widgets.hud;

import android.view.View;

/**
 * LoadingHud under the name the sign-up screens use: over the front window, or over a container.
 */
public class ProgressHud {

    public static void show() {
        LoadingHud.show();
    }

    public static void dismiss() {
        LoadingHud.dismiss();
    }

    public static void show(View container) {
        LoadingHud.show(container);
    }

    public static void dismiss(View container) {
        LoadingHud.dismiss(container);
    }
}
