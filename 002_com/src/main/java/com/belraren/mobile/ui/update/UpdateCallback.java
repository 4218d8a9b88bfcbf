/*
 * Completion hook that UpdateManager calls when its agreement step ends.
 */
package com.belraren.mobile.ui.update;

public interface UpdateCallback {

    void onComplete();
}
