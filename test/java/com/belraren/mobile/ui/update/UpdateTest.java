/*
 * Changes the backend replacement's latest_version value and checks the update dialog the program
 * shows, plus the agreement dialog shown at start to signed-in user 1002. release keeps the stored
 * version object and edits a copy with current version 2.0.0 and a minimum of either 1.0.0 or
 * 2.0.0; tearDown closes activities, signs out and stores the original back. The forced test calls
 * UpdateChecker directly on a bare activity instead of starting the program.
 */
package com.belraren.mobile.ui.update;

import static com.belraren.mobile.testing.ScreenSupport.await;
import static com.belraren.mobile.testing.ScreenSupport.awaitDialog;
import static com.belraren.mobile.testing.ScreenSupport.awaitStarted;
import static com.belraren.mobile.testing.ScreenSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.belraren.mobile.ProgramRunner;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.shortvideo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * From the start: an update the server offers shows its dialog, whose button opens the store, and a forced one
 * cannot be dismissed; a returning user is shown the rocket agreement, whose Details link opens its page, and acknowledges it.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class UpdateTest {

    /**
     * The stored latest_version before a test changed it; it stays null when release was not
     * called, and tearDown then leaves the store alone.
     */
    private JSONObject seedVersion;

    @After
    public void tearDown() throws Exception {
        ProgramRunner.closeAll();
        ShellTestSupport.signOut();
        if (seedVersion != null) {
            Backend.get().store.value("latest_version", seedVersion);
        }
    }

    /** The server's newest release becomes 2.0.0; forced when this app's version is no longer served. */
    private void release(boolean forced) throws Exception {
        Backend backend = ShellTestSupport.backend();
        seedVersion = (JSONObject) backend.store.value("latest_version");
        // A copy is edited so that the kept original can be stored back unchanged in tearDown.
        JSONObject latest = (JSONObject) seedVersion.clone();
        latest.put("current_version", "2.0.0");
        latest.put("version_memo", "Faster");
        latest.put("min_version", forced ? "2.0.0" : "1.0.0");
        backend.store.value("latest_version", latest);
    }

    @Test
    public void offeredUpdateShowsFromTheStartAndOpensTheStore() throws Exception {
        release(false);
        Activity main = ProgramRunner.start(RuntimeEnvironment.getApplication(), "");
        Dialog dialog = awaitDialog("Version 2.0.0 is available");
        tap(dialog.findViewById(R.id.confirm));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertNotNull(store);
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
    }

    @Test
    public void forcedUpdateBlocks() throws Exception {
        release(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateChecker.getInstance().checkUpdate(UpdateRequestType.Check, activity);
        Dialog dialog = awaitDialog(activity.getString(R.string.upgrade_prompt, "2.0.0"));
        // A back press leaves the forced dialog showing, and the update preferences record that
        // the update is forced.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertTrue(UpdatePreferences.getInstance().isForceUpdate());
    }

    @Test
    public void returningUserAcknowledgesTheRocketAgreement() throws Exception {
        Backend backend = ShellTestSupport.backend();
        ShellTestSupport.interestsChosen("1002");
        ShellTestSupport.signIn("0911000002");
        Activity main = ProgramRunner.start(RuntimeEnvironment.getApplication(), "");
        Dialog dialog = awaitDialog("Rocket rules");
        // the notice's "Details" is a link to its page
        android.widget.TextView message = dialog.findViewById(R.id.msg);
        android.text.Layout lines = message.getLayout();
        // Three characters into "Details", so the touch falls inside the link's text and not at
        // its edge.
        int at = message.getText().toString().indexOf("Details") + 3;
        float x = message.getTotalPaddingLeft() + lines.getPrimaryHorizontal(at);
        // x is the character's horizontal position and y sits 4 px above its line's baseline, both
        // shifted by the text view's total padding into view coordinates.
        float y = message.getTotalPaddingTop() + lines.getLineBaseline(lines.getLineForOffset(at)) - 4;
        long now = android.os.SystemClock.uptimeMillis();
        // A down and an up 50 ms later at that point reach the text view, so its link handling
        // sees a tap on "Details".
        message.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        message.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        Intent page = awaitStarted(main, com.belraren.mobile.ui.webview.WebViewActivity.class);
        String url = page.getStringExtra("ordinal_url");
        assertTrue(url, url.endsWith("/media/page/rocket.html"));
        // The page at the link's URL is fetched with OkHttp and must answer 200; the response is
        // closed by try-with-resources.
        try (okhttp3.Response shown = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            assertEquals(200, shown.code());
        }
        tap(dialog.findViewById(R.id.confirm));
        // Confirming stores agreement "1" for user 1002 in the backend and closes the dialog.
        await(() -> backend.store.has("agreements", "1002", "1") && !dialog.isShowing());
    }
}
