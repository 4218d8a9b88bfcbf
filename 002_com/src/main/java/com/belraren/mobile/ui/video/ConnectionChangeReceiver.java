package com.belraren.mobile.ui.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by MainActivity for CONNECTIVITY_ACTION: when the connection changes to mobile data,
 * the one-time mobile-data warning of the video player is shown.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GprsWarning.warnOnMobileData();
    }
}
