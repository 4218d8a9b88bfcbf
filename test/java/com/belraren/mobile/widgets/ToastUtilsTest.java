package com.belraren.mobile.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.config.StorageConfig;

/**
 * The app's own toast (the one the sign-in screens use for "wrong code" and the like) shows the
 * message, and a new one replaces the one before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ToastUtilsTest {

    @Test
    public void theCustomToastShowsTheMessageAndReplacesThePreviousOne() {
        StorageConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        ToastUtils.showCustomShortMessage("first");
        Toast first = ShadowToast.getLatestToast();
        ToastUtils.showCustomShortMessage("Login failed");
        Toast second = ShadowToast.getLatestToast();

        TextView text = second.getView().findViewById(android.R.id.message);
        assertEquals("Login failed", text.getText().toString());
        assertTrue(Shadows.shadowOf(first).isCancelled());
    }
}
