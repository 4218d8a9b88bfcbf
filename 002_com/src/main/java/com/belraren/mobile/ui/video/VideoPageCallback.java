/*
 * Callback pair for a page becoming visible and being left.
 */
package com.belraren.mobile.ui.video;

public interface VideoPageCallback {
    void onEnterPage();
    void onLeavePage();
}
