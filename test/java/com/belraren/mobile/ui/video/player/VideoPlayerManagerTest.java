/*
 * Drives the shared VideoPlayerManager singleton through a Host that logs its callbacks as
 * strings. Each video is a temporary MP4 file holding only box headers, enough for the player to
 * read a duration and a 720x1280 size. play writes that file, binds the host, starts playback and
 * polls until "started" is logged. The tests then advance the main looper's clock to check the
 * position, the pause and the restart after the end. Because the manager is shared, setUp makes
 * RxJava run inline and tearDown stops the player and restores the schedulers. The last test
 * checks only the rotated layout of TextureRenderView.
 */
package com.belraren.mobile.ui.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import app.config.StorageConfig;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * The home player job: the video on screen is prepared and started through the stand-in
 * ijkplayer (no native library is loaded), its position follows the clock, and it starts again
 * after it played to its end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class VideoPlayerManagerTest {

    /** A page of the player: one URL, one render view, and a log of what the player told it. */
    public static class Host implements VideoPlayerManager.PlayerHost {
        /**
         * Tests check entries with contains, so neither order nor repeats matter, and
         * aFinishedVideoStartsAgain clears the log to look only at later events.
         */
        final List<String> events = new ArrayList<>();
        final String url;
        final TextureRenderView view;

        Host(String url) {
            this.url = url;
            // Created once and returned by the overridden getSurfaceTexture, so the view offers
            // the manager a surface although it is never attached to a window.
            final SurfaceTexture texture = new SurfaceTexture(false);
            view = new TextureRenderView(RuntimeEnvironment.getApplication()) {
                @Override
                public SurfaceTexture getSurfaceTexture() {
                    return texture;
                }
            };
            // in the app the render view sits in a FrameLayout of the player page
            view.setLayoutParams(new android.widget.FrameLayout.LayoutParams(720, 1280));
        }

        /**
         * Completion actions, buffering and host replacement are ignored, and the host always
         * reports itself playable, so only the logged callbacks bear on the assertions.
         */
        @Override public void setCompletionAction(VideoPlayerManager.CompletionAction completionAction) { }
        @Override public boolean isPlayable() { return true; }
        @Override public TextureRenderView getRenderView() { return view; }
        @Override public String getUrl() { return url; }
        /**
         * The width and height come from the tkhd written by writeMp4, giving "size 720x1280".
         */
        @Override public void onSizeChanged(int videoWidth, int videoHeight) { events.add("size " + videoWidth + "x" + videoHeight); }
        @Override public void onVideoPause() { events.add("pause"); }
        @Override public void onRenderStart() { events.add("render"); }
        @Override public void onBufferingStart() { }
        @Override public void onBufferingEnd() { }
        @Override public void onPlaybackComplete() { events.add("complete"); }
        @Override public void onStarted() { events.add("started"); }
        @Override public void onError(int errorCode) { events.add("error " + errorCode); }
        @Override public void onHostReplaced() { }
    }

    /**
     * The same instance other test classes use, hence stopPlayer in tearDown.
     */
    private VideoPlayerManager manager;

    @Before
    public void setUp() {
        StorageConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        // Trampoline runs RxJava io and main-thread work at once on the calling thread, not on a
        // pool or a posted message.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        manager = VideoPlayerManager.getInstance();
    }

    @After
    public void tearDown() {
        // Releases this test's player before the next test binds a new host, then restores the
        // default schedulers.
        manager.stopPlayer();
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /** An MP4 header only: ftyp, then moov with an mvhd of the given length and a 720x1280 track. */
    public static File writeMp4(long durationMs) throws IOException {
        ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(mvhd);
        d.writeInt(0);                 // version 0, flags
        d.writeInt(0);                 // creation time
        d.writeInt(0);                 // modification time
        // With a timescale of 1000 the duration field is in milliseconds; writeMp4(3000) gives the
        // 3000 that getDuration returns in the first test.
        d.writeInt(1000);              // timescale
        d.writeInt((int) durationMs);  // duration
        // Zero fill for the rest of a version-0 mvhd: rate, volume, reserved, matrix, pre_defined
        // and next track id, 80 bytes, making a 100-byte body.
        d.write(new byte[80]);
        ByteArrayOutputStream tkhd = new ByteArrayOutputStream();
        d = new DataOutputStream(tkhd);
        d.writeInt(0);                 // version 0, flags
        d.write(new byte[20 + 8 + 8 + 36]);  // times, track id, duration, layer, volume, matrix
        // Width and height are 16.16 fixed point, so 720 << 16 is 720.0; the 76 bytes before them
        // bring the tkhd body to 84.
        d.writeInt(720 << 16);
        d.writeInt(1280 << 16);
        // The trak holds the tkhd, the moov holds the mvhd and then the trak, and the file is ftyp
        // (brand isom, minor version 0) followed by moov, with no mdat.
        byte[] trak = box("trak", box("tkhd", tkhd.toByteArray()));
        byte[] moov = box("moov", concat(box("mvhd", mvhd.toByteArray()), trak));
        File file = File.createTempFile("video", ".mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(box("ftyp", "isom\0\0\0\0".getBytes("ISO-8859-1")));
            out.write(moov);
        }
        return file;
    }

    /**
     * A 32-bit big-endian size that counts the 8-byte header, the four-character type, then the
     * body; the 84-byte tkhd body gives a box size of 92.
     */
    private static byte[] box(String type, byte[] body) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(8 + body.length);
        d.writeBytes(type);
        d.write(body);
        return b.toByteArray();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** Lets the stand-in's header thread finish and runs what it posted. */
    public static void waitFor(Host host, String event) throws InterruptedException {
        // At most 300 rounds of 10 ms, about 3 s of real time; each round idles the main looper so
        // callbacks posted from another thread reach the host. The assertion prints the whole log
        // if the event never comes.
        for (int i = 0; i < 300 && !host.events.contains(event); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("expected " + event + " in " + host.events, host.events.contains(event));
    }

    public static Host play(VideoPlayerManager manager, long durationMs) throws Exception {
        Host host = new Host(writeMp4(durationMs).getPath());
        manager.bindHost(host);
        // startPlayback must accept the bound host; the call returns only once "started" is
        // logged.
        assertTrue(manager.startPlayback());
        waitFor(host, "started");
        return host;
    }

    @Test
    public void theVideoOnScreenIsPreparedStartedAndRendered() throws Exception {
        Host host = play(manager, 3000);
        // One more idle runs what was posted after "started", such as the size and render
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.events.contains("size 720x1280"));
        assertTrue(host.events.contains("render"));
        assertEquals(3000, manager.getDuration());
        assertTrue(manager.isPlaying());
    }

    @Test
    public void thePositionFollowsTheClockAndThePauseHoldsIt() throws Exception {
        Host host = play(manager, 10_000);
        long start = manager.getCurrentPosition();
        // Advancing the looper's clock by 1500 ms must move the position by exactly 1500, so
        // playback time follows that clock; after the pause, 1000 ms more leave it unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
        assertEquals(start + 1500, manager.getCurrentPosition());
        manager.pausePlayback();
        assertTrue(host.events.contains("pause"));
        long paused = manager.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(1000, TimeUnit.MILLISECONDS);
        assertEquals(paused, manager.getCurrentPosition());
    }

    @Test
    public void aFinishedVideoStartsAgain() throws Exception {
        Host host = play(manager, 2000);
        // Clearing the first "started" means a "started" found later comes from the restart; 2100
        // ms runs past the 2000 ms end.
        host.events.clear();
        shadowOf(Looper.getMainLooper()).idleFor(2100, TimeUnit.MILLISECONDS);
        assertTrue(host.events.contains("complete"));
        assertTrue(host.events.contains("started"));
        assertTrue(manager.isPlaying());
    }

    @Test
    public void aVideoTurnedAQuarterFillsItsPageCentred() {
        // a 720x1280 page; the view of a video turned by 90 degrees is laid out 1280x720 in its
        // middle and turned about its own centre, so it covers the page exactly
        android.widget.FrameLayout page = new android.widget.FrameLayout(RuntimeEnvironment.getApplication());
        TextureRenderView view = new TextureRenderView(RuntimeEnvironment.getApplication());
        page.addView(view, new android.widget.FrameLayout.LayoutParams(-1, -1, android.view.Gravity.CENTER));
        // Set before measuring; in the 720x1280 page the view is laid out 1280x720 at left -280
        // and top 280, and a turn about its centre (640, 360) spans x 280 to 1000 and y -280 to
        // 1000, which the offset moves to 0..720 by 0..1280.
        view.setVideoRotation(90);
        page.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 720, 1280);
        // The view's own bounds go through its transform matrix, then shift by its position to
        // give page coordinates.
        android.graphics.RectF drawn = new android.graphics.RectF(0, 0, view.getWidth(), view.getHeight());
        view.getMatrix().mapRect(drawn);
        drawn.offset(view.getLeft(), view.getTop());
        assertEquals(new android.graphics.RectF(0, 0, 720, 1280), drawn);
    }
}
