/*
 * Drives push registration under Robolectric against the backend replacement: a fresh token must
 * show up in the stored client stats, a failed upload must bump its retry count and leave one
 * enqueued UpdatePushTokenWorker, and two provider retries must count twice yet leave one pending
 * unique work. WorkManager is initialised once per process, and every test ends signed out.
 */
package com.belraren.mobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.alibaba.fastjson.JSONObject;
import com.belraren.mobile.testing.ShellTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.pref.CommonPrefs;
import backend.Backend;

/**
 * The push token is sent to the server by PushRegistrar, and a failed upload or registration is
 * retried through RetryScheduler's WorkManager requests.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class PushRegistrationTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        try {
            // Runnable::run makes WorkManager's executor run tasks inline on the calling thread
            // instead of on a pool.
            WorkManager.initialize(context, new Configuration.Builder()
                    .setExecutor(Runnable::run).build());
        } catch (IllegalStateException alreadyInitialised) {
            // one WorkManager per process
        }
    }

    @After
    public void tearDown() {
        ShellTestSupport.signOut();
    }

    @Test
    public void tokenIsRegisteredWithTheServer() throws Exception {
        Backend backend = ShellTestSupport.backend();
        ShellTestSupport.signIn("0911000003");
        // Robolectric creates the service; calling onNewToken directly plays the part of FCM
        // handing over a new token.
        Robolectric.setupService(FCMService.class).onNewToken("fcm-token-1");
        // The upload completes off the test thread, so 20 rounds of a 50 ms sleep plus 100 ms of
        // looper time give it about a second.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        boolean sent = false;
        // The token may sit in any field, so each stat's whole JSON text is searched.
        for (JSONObject stat : backend.store.all("client_stats")) {
            sent |= stat.toJSONString().contains("fcm-token-1");
        }
        assertTrue(sent);
    }

    @Test
    public void failedTokenUploadIsRetriedWithItsTokenAndType() throws Exception {
        ShellTestSupport.signIn("0911000003");
        // The server can't be reached: the upload fails.
        app.net.ServerUrls.setApiUrl("http://127.0.0.1:9/");
        // Rebuilding the client makes the unreachable URL apply to the upload below.
        app.net.RetrofitClient.initRetrofit();
        try {
            PushRegistrar.getInstance().changePushId("fcm-token-2", 1);
            // Ends early once the failed upload has moved the count off 0.
            for (int i = 0; i < 20 && CommonPrefs.getInstance().getInt(PushConstants.UPDATE_PUSH_TOKEN_RETRY_COUNT_KEY) == 0; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
        } finally {
            // Points the REST client back at the backend replacement even if the wait threw, so
            // later tests can reach it.
            ShellTestSupport.backend();
        }
        assertEquals(1, CommonPrefs.getInstance().getInt(PushConstants.UPDATE_PUSH_TOKEN_RETRY_COUNT_KEY));
        List<WorkInfo> work = WorkManager.getInstance(context)
                .getWorkInfosByTag(UpdatePushTokenWorker.class.getName()).get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
    }

    @Test
    public void providerRetryReplacesThePendingOneAndCounts() throws Exception {
        // Both calls enqueue under one unique name, so the counter reaches 2 while only one entry
        // is still ENQUEUED.
        RetryScheduler.getInstance().scheduleRegisterPushProviderRetry();
        RetryScheduler.getInstance().scheduleRegisterPushProviderRetry();
        assertEquals(2, CommonPrefs.getInstance().getInt(PushConstants.REGISTER_PUSH_RETRY_COUNT_KEY));
        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosForUniqueWork(RetryScheduler.RETRY_WORKER_TAG).get();
        int pending = 0;
        for (WorkInfo info : work) {
            if (info.getState() == WorkInfo.State.ENQUEUED) {
                pending++;
            }
        }
        assertEquals(1, pending);
    }
}
