package com.belraren.mobile.ui.webview;

/**
 * Lets the page's JavaScript (through JsBridge) set or clear the right-hand action of the web
 * view's title bar.
 */
public interface TitleBarCallback {
    /**
     * Shows title on the right of the title bar; a tap calls the page's JavaScript function named
     * by callback.
     */
    void setRightAction(String title, String callback);

    void clearRightAction();
}
