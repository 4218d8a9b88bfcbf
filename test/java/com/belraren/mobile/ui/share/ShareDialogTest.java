/*
 * Robolectric test that starts the program with a share link and checks what each share target
 * produces. start() installs three target apps and launches the main screen, which is kept in the
 * shared field main. tap() finds the sheet with sheet(), reopens it through the router if needed,
 * clicks one target and checks that the sheet closes. The test then reads the result of each tap:
 * the started intent, the clipboard or the toast. The looper is paused, so queued main-thread work
 * runs only at the idleMainLooper calls.
 */
package com.belraren.mobile.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belraren.mobile.ProgramRunner;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.shortvideo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.util.UriRouter;
import backend.Backend;

/**
 * The share sheet that a moyin://share link opens over the main screen hands the link to each target:
 * LINE, Messenger and the Lang app through their intents, the clipboard, and a toast for a missing WeChat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ShareDialogTest {

    /**
     * The title Dance and a URL-encoded link. The LINE check expects the title, an encoded CRLF
     * (%0D%0A) and the decoded link joined into one text.
     */
    private static final String LINK = "moyin://share?title=Dance&link=https%3A%2F%2Fexample.test%2Fv%2F1&img=&pagetype=h5";

    private Activity main;

    @Before
    public void start() throws Exception {
        // The backend must be up before the program starts and loads from it.
        ShellTestSupport.backend();
        // Only these three packages become visible to the package manager. WeChat is left out, so
        // its target shows the not-found toast.
        for (String app : new String[]{"jp.naver.line.android", "com.facebook.orca", "com.belraren.lang"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        main = ProgramRunner.start(RuntimeEnvironment.getApplication(), LINK);
    }

    @After
    public void stop() throws Exception {
        // Backend.stop() is static, so it stops whatever instance the setup call started.
        Backend.stop();
    }

    /** Taps the target in the share sheet shown (the link opens it; later taps reopen it through the router). */
    private void tap(int target) {
        Dialog sheet = sheet();
        // Each tap closes the sheet, which is asserted at the end of tap(). So every tap after the
        // first finds no showing sheet and reopens one with the same link.
        if (sheet == null || !sheet.isShowing() || sheet.findViewById(target) == null) {
            UriRouter.open(main, LINK);
            sheet = sheet();
        }
        assertEquals(View.VISIBLE, sheet.findViewById(target).getVisibility());
        // Under the paused looper, layout runs only when the looper idles. Before this call the
        // target's width and height would still be zero.
        ShadowLooper.idleMainLooper();
        assertTrue(sheet.findViewById(target).isShown() && sheet.findViewById(target).getWidth() > 0 && sheet.findViewById(target).getHeight() > 0);
        sheet.findViewById(target).performClick();
        ShadowLooper.idleMainLooper();
        // A target that left the sheet open would fail here rather than at the next tap.
        assertTrue(!sheet.isShowing());
    }

    /** The share sheet, newest first among the shown dialogs (the main screen may show its own over it). */
    private static Dialog sheet() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog back to the oldest. The sheet is picked out by holding the
        // LINE target view, not by its position in the list.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(R.id.share_target_line) != null) return shown.get(i);
        }
        return null;
    }

    @Test
    public void theShareSheetHandsTheLinkToEachTarget() {
        Dialog sheet = sheet();
        assertNotNull(sheet.findViewById(R.id.share_target_line));
        // A page, not a video: the Instagram targets (which share the video file) are not offered.
        assertEquals(View.GONE, sheet.findViewById(R.id.share_target_instagram).getVisibility());

        tap(R.id.share_target_line);
        // LINE is started for a result, so it sits in a separate queue from the plain starts read
        // below. Each getNext call removes the intent it returns.
        Intent line = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("line://msg/text/Dance%0D%0Ahttps://example.test/v/1", line.getDataString());

        tap(R.id.share_target_messenger);
        Intent messenger = shadowOf(main).getNextStartedActivity();
        assertEquals("com.facebook.orca", messenger.getPackage());
        assertEquals(Intent.ACTION_SEND, messenger.getAction());
        assertEquals("https://example.test/v/1", messenger.getStringExtra(Intent.EXTRA_TEXT));

        tap(R.id.share_target_copy_link);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.test/v/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        tap(R.id.share_target_jalmevia);
        Intent lang = shadowOf(main).getNextStartedActivity();
        assertEquals(LangShareActivity.class.getName(), lang.getComponent().getClassName());
        assertEquals("https://example.test/v/1", lang.getStringExtra("videoPath"));

        tap(R.id.share_target_wechat);
        // The toast's view may be a layout rather than a bare TextView, so toastText searches
        // inside it.
        assertEquals(main.getString(R.string.not_find_app), toastText(ShadowToast.getLatestToast().getView()));
    }

    /**
     * Depth-first search: returns the first non-empty text of a TextView. It returns null for a
     * view with no such text, including a null view.
     */
    private static String toastText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = toastText(((ViewGroup) view).getChildAt(i));
                if (text != null && !text.isEmpty()) {
                    return text;
                }
            }
        }
        return null;
    }
}
