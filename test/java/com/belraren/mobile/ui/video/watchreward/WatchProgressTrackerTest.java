package com.belraren.mobile.ui.video.watchreward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belraren.mobile.ui.video.player.VideoPlayerManager;
import com.belraren.mobile.ui.video.player.VideoPlayerManagerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.config.StorageConfig;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * Watch-time progress of the playing video: played time turns into 0 to 100 (30 s of playing
 * fill the bar), only forward steps of up to 600 ms count, and nothing counts without a budget.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class WatchProgressTrackerTest {

    private final List<Integer> reported = new CopyOnWriteArrayList<>();
    private WatchProgressTracker tracker;

    @Before
    public void setUp() throws Exception {
        StorageConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        VideoPlayerManagerTest.play(VideoPlayerManager.getInstance(), 60_000);
        tracker = new WatchProgressTracker();
        tracker.addListener(reported::add);
        tracker.setBudgetSeconds(40);
        // anchors the count at the current position of the video
        tracker.reset();
    }

    @After
    public void tearDown() {
        VideoPlayerManager.getInstance().stopPlayer();
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    private void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void threeHundredPlayedMillisecondsAreOnePercent() {
        play(300);
        tracker.refreshProgress();
        assertEquals(1, tracker.getProgress());
        assertEquals(Integer.valueOf(1), reported.get(0));
    }

    @Test
    public void aJumpOfMoreThan600MsDoesNotCount() {
        play(5000);
        tracker.refreshProgress();
        assertEquals(0, tracker.getProgress());
        assertTrue(reported.isEmpty());
    }

    @Test
    public void theTickerCountsOnAfterASeekForward() throws InterruptedException {
        // the video moves 5 s with no read, as a seek does; that step is skipped, the next ones count
        play(5000);
        tracker.startTicker();
        for (int i = 0; i < 10; i++) {
            play(250);
            Thread.sleep(320);
        }
        int progress = tracker.getProgress();
        assertTrue("progress " + progress, progress >= 5 && progress <= 8);
    }

    @Test
    public void nothingCountsWithoutABudget() {
        tracker.setBudgetSeconds(0);
        tracker.reset();
        play(300);
        tracker.refreshProgress();
        assertEquals(0, tracker.getProgress());
        assertTrue(reported.isEmpty());
    }

    @Test
    public void theTickerCountsWhileTheVideoPlays() throws InterruptedException {
        tracker.startTicker();
        // the ticker reads the position every 300 ms of real time; the video's clock moves
        // 250 ms between its reads, i.e. 2.5 s of playing in all
        for (int i = 0; i < 10; i++) {
            play(250);
            Thread.sleep(320);
        }
        int progress = tracker.getProgress();
        // 2.5 s is 8 %; a read that falls between two steps may leave one step uncounted
        assertTrue("progress " + progress, progress >= 6 && progress <= 8);
        for (int i = 1; i < reported.size(); i++) {
            assertTrue(reported.get(i) > reported.get(i - 1));
        }
    }
}
