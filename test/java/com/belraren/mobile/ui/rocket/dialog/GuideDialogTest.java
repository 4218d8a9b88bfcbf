/*
 * Shows the rocket guide dialog in a Robolectric activity after clearing its preference key, then
 * checks the content text. It taps dismiss and expects the key to hold the shown marker. Clearing
 * the key first makes the result depend only on this dismiss, not on a value left by an earlier
 * run.
 */
package com.belraren.mobile.ui.rocket.dialog;

import org.robolectric.annotation.Config;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.belraren.shortvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.pref.CommonPrefs;

/**
 * The rocket guide shows its text once; closing it records that it was shown, which the video
 * page reads before showing it again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class GuideDialogTest {

    @Test
    public void closingTheGuideRemembersIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommonPrefs.getInstance().putString2(GuideDialog.SHOW_GUIDE_KEY, "");
        GuideDialog dialog = new GuideDialog.GuideBuilder().setTitle("Rockets").setContent("Send one a day").build();
        dialog.show(activity.getSupportFragmentManager(), "guide");
        // Runs the pending show at once, so getView below returns the dialog's view instead of
        // null.
        activity.getSupportFragmentManager().executePendingTransactions();

        assertEquals("Send one a day",
                ((TextView) dialog.getView().findViewById(R.id.guide_content)).getText().toString());
        dialog.getView().findViewById(R.id.guide_dismiss).performClick();
        // Runs any work the click posted to the main thread before the preference is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        assertEquals("SHOWED_ROCKET_GUIDE", CommonPrefs.getInstance().getStringOrEmpty(GuideDialog.SHOW_GUIDE_KEY));
    }
}
