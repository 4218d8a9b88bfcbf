/*
 * Checks that, with no application set in the test config, Robolectric builds the Application the
 * manifest names and that its onCreate wires storage, the image loader and the watched-video
 * database.
 */
package com.belraren.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.database.VideoDatabase;

import app.config.StorageConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The Application the manifest names starts and creates its parts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.belraren.library.image.ShadowSoLoader.class, instrumentedPackages = "com.facebook.soloader")
public class LangApplicationTest {

    @Test
    public void theManifestApplicationStartsAndCreatesItsParts() {
        Application app = RuntimeEnvironment.getApplication();
        // Compared by exact name, so a subclass would also fail.
        assertEquals("com.belraren.mobile.ui.LangApplication", app.getClass().getName());
        // Storage, images and the watch log are set up in onCreate.
        assertSame(app, StorageConfig.getInstance().getContext());
        assertNotNull(ImageLoaderHelper.getLoader());
        // A lookup of an unknown recording returns null without throwing, which shows the database
        // opened.
        assertNull(VideoDatabase.getInstance().videoRecordDao().findByRecordingId("none"));
    }
}
