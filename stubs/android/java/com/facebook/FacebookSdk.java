// Stand-in for the Facebook SDK (com.facebook.android:facebook-core): its AAR does not link with aapt v1. Only what ShareHelper calls.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
