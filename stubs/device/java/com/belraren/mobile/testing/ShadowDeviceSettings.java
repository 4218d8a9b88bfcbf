// Device stand-in (Robolectric shadow): the device's ANDROID_ID.
package com.belraren.mobile.testing;

import android.content.ContentResolver;
import android.provider.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

/**
 * The device under Robolectric has no ANDROID_ID, which every phone has: this gives it a fixed one, as a
 * device would, so that the app's device id is made as on a phone. Registered in robolectric.properties.
 */
@Implements(Settings.Secure.class)
public class ShadowDeviceSettings extends ShadowSettings.ShadowSecure {

    static final String ANDROID_ID = "5e1f0c2a9b3d4e6f";

    @Implementation
    protected static String getString(ContentResolver resolver, String name) {
        String value = ShadowSettings.ShadowSecure.getString(resolver, name);
        return value == null && Settings.Secure.ANDROID_ID.equals(name) ? ANDROID_ID : value;
    }
}
