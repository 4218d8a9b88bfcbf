/*
 * Shows one toast when a connection is up but not over Wi-Fi; the public static flag then stops
 * every later call from showing it again.
 */
package com.belraren.mobile.ui.video;

import android.content.Context;

import com.belraren.mobile.ui.ActivityTracker;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;

import app.log.NetworkUtils;

public class GprsWarning {

    public static boolean warned = false;

    public static void warnOnMobileData() {
        if (warned) return;
        // Returns without setting the flag, so a later call made in the foreground can still warn.
        if (ActivityTracker.isInBackground()) {
            return;
        }
        Context ctx = app.config.StorageConfig.getInstance().getContext();
        if (NetworkUtils.isNetworkConnected(ctx) && !NetworkUtils.isWifiConnected(ctx)) {
            // mobile data is being used
            warned = true;
            ToastUtils.showCustomShortRes(R.string.gprs_warnning);
        }
    }
}
