package com.dravilix.encoder.utils;

import android.os.Build;

/** What the encoder SDK knows of the device: its Android level and whether it must encode in software. */
public final class DeviceUtils {
    /** Frames go through the GPU filter chain. */
    public static final boolean GPU_FILTER = true;
    public static final int SDK_INT = Build.VERSION.SDK_INT;
    private static final int KIT_VERSION = 1;
    private static final String KIT_VERSION_NAME = "1.0";

    private DeviceUtils() {
    }

    /** Hardware encoding needs Android 4.3 (surface input); older devices encode in software. */
    public static boolean forceUsingSFEncode() {
        return SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static int getYfEncoderKitVersion() {
        return KIT_VERSION;
    }

    public static String getYfEncoderKitVersionName() {
        return KIT_VERSION_NAME;
    }
}
