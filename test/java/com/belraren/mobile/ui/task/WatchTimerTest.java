package com.belraren.mobile.ui.task;

import org.robolectric.annotation.Config;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.pref.CommonPrefs;

/**
 * The 28-day plan counts watch time up to five minutes a day; the countdown shows what is left as
 * mm:ss:cc and the total survives a restart through the prefs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class WatchTimerTest {

    @Test
    public void countdownShowsTimeLeftOfTheStoredTotal() {
        WatchTimer timer = new WatchTimer(5 * 60 * 1000);
        CommonPrefs.getInstance().putLong("TOTAL_WATCHED_TIME_KEY", 12345);
        timer.loadTotalWatchedTime();
        assertEquals("04:47:65", timer.getFormattedTime());

        CommonPrefs.getInstance().putLong("TOTAL_WATCHED_TIME_KEY", -1);
        timer.loadTotalWatchedTime();
        assertEquals("05:00:00", timer.getFormattedTime());

        CommonPrefs.getInstance().putLong("TOTAL_WATCHED_TIME_KEY", 299990);
        timer.loadTotalWatchedTime();
        assertEquals("00:00:01", timer.getFormattedTime());
        timer.reset();
        assertEquals(0, CommonPrefs.getInstance().getLong("TOTAL_WATCHED_TIME_KEY"));
        assertEquals("05:00:00", timer.getFormattedTime());
    }
}
