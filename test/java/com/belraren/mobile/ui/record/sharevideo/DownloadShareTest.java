/*
 * Signs in a test user, starts the program and fetches video 2001 through the Retrofit video API.
 * It then runs the download-and-share builder on that video with a five-second timeout. The
 * callback writes into a two-slot array, and the test polls it while advancing the paused main
 * looper. Finally it expects one non-empty .mp4 in the camera folder and the video id in the
 * clipboard text.
 */
package com.belraren.mobile.ui.record.sharevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import com.belraren.mobile.ProgramRunner;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.mobile.ui.video.VideoApi;

import app.config.StorageConfig;
import app.net.RetrofitClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Saving a feed video as the long-press menu does: it is downloaded from the backend, copied with the
 * watermark step (the stand-in copies without drawing it) to the camera folder, and for one's own video
 * the share text with its link goes to the clipboard.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class DownloadShareTest {

    @Before
    public void setUp() throws Exception {
        // The user is signed in before each test and signed out after it, so the session does not
        // carry over into other tests.
        ShellTestSupport.signIn("0911000001");
    }

    @After
    public void tearDown() {
        ShellTestSupport.signOut();
    }

    @Test
    public void savingOwnFeedVideoDownloadsItAndCopiesTheShareText() throws Exception {
        Activity main = ProgramRunner.start(RuntimeEnvironment.getApplication(), "");
        // blockingFirst waits on this thread for the first response, and its data field holds the
        // video to save.
        VideoInfo video = RetrofitClient.getRetrofit().create(VideoApi.class).fetchVideo("2001").blockingFirst().data;
        // Slot 0 marks success and slot 1 marks failure; an array lets the anonymous callback set
        // them from inside.
        final boolean[] done = new boolean[2];
        new DownloadVideoShare.Builder().setTimeoutMillis(5000).setCallback(new DownloadVideoShare.DownloadCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure() {
                done[1] = true;
            }
        }).build(main, video).startDownload();
        // Runs up to 40 rounds of 100 ms, about four seconds and within the five-second timeout,
        // and stops as soon as either slot is set. The sleep gives background work time, and
        // idling runs callbacks posted to the main looper, which paused mode otherwise leaves
        // queued.
        for (int i = 0; i < 40 && !done[0] && !done[1]; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(done[0]);
        // Only names ending in .mp4 are counted, so other files in the folder do not change the
        // expected count of one.
        File[] saved = new File(StorageConfig.getInstance().getCameraDir().toString()).listFiles((d, n) -> n.endsWith(".mp4"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied share text must contain the video id 2001, the same id that was fetched.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("2001"));
    }
}
