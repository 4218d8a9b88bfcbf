package com.belraren.mobile.ui.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.alibaba.fastjson.JSONObject;
import com.belraren.mobile.testing.ShellTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.Backend;
import io.reactivex.disposables.CompositeDisposable;

/**
 * An update offered by the server shows its dialog, a forced one cannot be dismissed; the
 * agreement after sign-in is shown and its acknowledgement posted.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class UpdateTest {

    @After
    public void tearDown() throws Exception {
        ShellTestSupport.signOut();
        Backend.get().store.value("latest_version", JSONObject.parseObject(
                "{\"current_version\":\"1.6.7.15\",\"has_new\":false,\"is_upgrade\":false}"));
    }

    private void offer(boolean forced) throws Exception {
        Backend backend = ShellTestSupport.backend();
        backend.store.value("latest_version", JSONObject.parseObject("{\"current_version\":\"2.0.0\",\"has_new\":true,"
                + "\"version_memo\":\"Faster\",\"is_upgrade\":" + forced + "}"));
    }

    @Test
    public void offeredUpdateShowsItsDialog() throws Exception {
        offer(false);
        UpdatePreferences.getInstance().saveLastCancelVersionTime();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateChecker.getInstance().checkUpdate(UpdateRequestType.MannualCheck, activity);
        settle(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void forcedUpdateBlocks() throws Exception {
        offer(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateChecker.getInstance().checkUpdate(UpdateRequestType.Check, activity);
        settle(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertTrue(UpdatePreferences.getInstance().isForceUpdate());
    }

    @Test
    public void agreementAfterSignInIsAcknowledged() throws Exception {
        Backend backend = ShellTestSupport.backend();
        String userId = ShellTestSupport.signIn("0911000002").user.user_id;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean finished = new AtomicBoolean();
        UpdateManager.getInstance().checkAgreement(activity, new CompositeDisposable(), () -> finished.set(true));
        settle(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertFalse(finished.get());
        dialog.findViewById(com.belraren.shortvideo.R.id.confirm).performClick();
        settle(finished::get);
        assertTrue(finished.get());
        assertTrue(backend.store.has("agreements", userId, "1"));
    }

    /** Runs the main looper until the condition holds (the app's requests answer on io threads), at most 10 s. */
    static void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) break;
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }
}
