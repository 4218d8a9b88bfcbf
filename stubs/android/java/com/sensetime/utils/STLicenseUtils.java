package com.sensetime.utils;

import android.content.Context;

/** Stand-in for the SenseTime SDK (st_mobile): its licence check. The licence stand-in always refuses. */
public final class STLicenseUtils {
    private STLicenseUtils() {
    }

    public static boolean checkLicense(Context context) {
        return false;
    }
}
