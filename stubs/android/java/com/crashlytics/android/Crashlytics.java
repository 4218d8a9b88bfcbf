package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Fabric Crashlytics (com.crashlytics.sdk.android:crashlytics, retired): keeps the user
 * identifier and the custom keys in memory; nothing is reported.
 */
public class Crashlytics extends Kit {

    private static String userIdentifier;
    private static final Map<String, String> KEYS = new HashMap<>();

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setString(String key, String value) {
        synchronized (KEYS) {
            KEYS.put(key, value);
        }
    }
}
