/*
 * Callbacks for a share's outcome; ShareHelper invokes them only for Facebook.
 */
package com.belraren.mobile.ui.share;

public interface ShareCallback {
    void onSuccess();
    void onFailure();
    void onCancel();
}
