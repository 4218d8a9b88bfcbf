package com.belraren.mobile.ui.video;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.config.StorageConfig;

/**
 * The ad frequency counter: the discovery popup fires once the eighth video was viewed and a day
 * has passed since the discovery page was last entered, then stays quiet until it is closed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class AdFrequencyControllerTest {

    private final List<Boolean> calls = new ArrayList<>();
    private AdFrequencyController controller;
    private DiscoveryVisitTracker tracker;

    @Before
    public void setUp() {
        StorageConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        tracker = DiscoveryVisitTracker.getInstance();
        controller = AdFrequencyController.getInstance();
        controller.reset();
        controller.setTracker(tracker);
        controller.setListener(calls::add);
    }

    /** The discovery page was last entered `days` days ago (the tracker's in-memory time). */
    private void enteredDaysAgo(int days) {
        long value = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
        try {
            java.lang.reflect.Field f = DiscoveryVisitTracker.class.getDeclaredField("enteredTimestamp");
            f.setAccessible(true);
            f.setLong(tracker, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void view(int times) {
        for (int i = 0; i < times; i++) {
            controller.onVideoViewed();
        }
    }

    @Test
    public void theEighthViewAfterADayTriggersOnce() {
        enteredDaysAgo(2);
        view(7);
        assertEquals(0, calls.size());
        view(1);
        assertEquals(1, calls.size());
        assertEquals(Boolean.TRUE, calls.get(0));
        view(20);
        assertEquals(1, calls.size());
    }

    @Test
    public void withinADayNothingTriggers() {
        enteredDaysAgo(0);
        view(30);
        assertEquals(0, calls.size());
    }

    @Test
    public void closingTheAdResetsTheCountAndTheDay() {
        enteredDaysAgo(3);
        view(8);
        controller.onAdClosed();
        assertEquals(2, calls.size());
        assertEquals(Boolean.FALSE, calls.get(1));
        // the close restarted the day, so eight more views do not trigger again
        view(8);
        assertEquals(2, calls.size());
    }

    @Test
    public void viewsAreNotCountedWithoutAListener() {
        enteredDaysAgo(2);
        controller.setListener(null);
        view(10);
        controller.setListener(calls::add);
        view(7);
        assertEquals(0, calls.size());
        view(1);
        assertEquals(1, calls.size());
    }
}
