package com.belraren.mobile.widgets.hud;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.lang.ref.WeakReference;

/**
 * Shows a HUDView over a container, or with no container over the window of the screen in front
 * (BaseActivity attaches its window on create and again on resume). One HUD at most per
 * container; hide and dismiss are the same and do nothing when none is shown.
 */
public class LoadingHud {

    private static WeakReference<Window> currentWindow;

    public static void attachWindow(Window window) {
        currentWindow = new WeakReference<>(window);
    }

    public static void resumeWindow(Window window) {
        attachWindow(window);
    }

    public static void show() {
        show(windowContainer());
    }

    public static void hide() {
        hide(windowContainer());
    }

    public static void dismiss() {
        hide();
    }

    public static void show(View container) {
        show(container, 0f);
    }

    static void show(View container, float dimAmount) {
        if (!(container instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) container;
        HUDView hud = findHud(group);
        if (hud == null) {
            hud = new HUDView(group.getContext());
            group.addView(hud, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        }
        hud.setDimAmount(dimAmount);
        hud.bringToFront();
    }

    public static void hide(View container) {
        if (!(container instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) container;
        HUDView hud = findHud(group);
        if (hud != null) {
            group.removeView(hud);
        }
    }

    public static void dismiss(View container) {
        hide(container);
    }

    /**
     * True while a HUD added by show covers the container.
     */
    public static boolean isShowing(View container) {
        return container instanceof ViewGroup && findHud((ViewGroup) container) != null;
    }

    private static HUDView findHud(ViewGroup group) {
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child instanceof HUDView) {
                return (HUDView) child;
            }
        }
        return null;
    }

    private static View windowContainer() {
        Window window = currentWindow != null ? currentWindow.get() : null;
        return window != null ? window.getDecorView() : null;
    }
}
