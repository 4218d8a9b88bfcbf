// Native library stand-in (Robolectric shadow): Fresco's SoLoader, with no native libraries to load.
package com.belraren.library.image;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no native libraries (and no nativeLibraryDir): Fresco's SoLoader does nothing
 * here, so FrescoImageLoader.init runs. Use with instrumentedPackages = "com.facebook.soloader".
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, int flags) {
    }

    @Implementation
    protected static boolean loadLibrary(String shortName) {
        return false;
    }
}
