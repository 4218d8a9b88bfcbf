package com.belraren.mobile.ui.guide;

/**
 * Lets one guide show at a time: a guide calls begin() when it appears and end() when it goes,
 * and no other guide shows while one is up (isBlocked).
 */
public final class GuideCoordinator {
    private static int showing;

    private GuideCoordinator() {
    }

    public static synchronized void begin() {
        showing++;
    }

    public static synchronized void end() {
        if (showing > 0) {
            showing--;
        }
    }

    public static synchronized boolean isBlocked() {
        return showing > 0;
    }
}
