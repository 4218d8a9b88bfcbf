/*
 * Checks a per-video store of watched seconds against the preferences in a Robolectric
 * application. Records added to a store live in memory until saveRecords writes them, and a second
 * store built with the same name reads them back with loadRecords. Each test uses its own store
 * name, so one test's saved list never shows up in another's. The third test passes a limit of 20
 * to the constructor and then adds more records than that.
 */
package com.belraren.mobile.ui.video.watchreward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.config.StorageConfig;

/**
 * The watched-video store: watched seconds per video, kept in the preferences as one JSON list,
 * with a limit that keeps about the latest half when exceeded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class WatchedVideoStoreTest {

    @Before
    public void setUp() {
        // Every store reads and writes through StorageConfig, so its context has to be set before
        // any test makes a store.
        StorageConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void savedRecordsAreReadBack() {
        WatchedVideoStore store = new WatchedVideoStore("test_watched");
        store.addRecord("v1", 12);
        store.addRecord("v2", 30);
        store.saveRecords();

        // A fresh instance with the same name shows only what reached storage, not what the first
        // instance holds in memory.
        WatchedVideoStore reloaded = new WatchedVideoStore("test_watched");
        reloaded.loadRecords();
        assertEquals(12, reloaded.findRecord("v1").time);
        assertEquals(30, reloaded.findRecord("v2").time);
        // An id that was never added comes back as null, not as a record with time 0.
        assertNull(reloaded.findRecord("v3"));
    }

    @Test
    public void nothingIsKeptUntilSaved() {
        WatchedVideoStore store = new WatchedVideoStore("test_unsaved");
        store.addRecord("v1", 5);
        WatchedVideoStore reloaded = new WatchedVideoStore("test_unsaved");
        reloaded.loadRecords();
        // addRecord alone writes nothing, so the reloaded store finds no record under this name.
        assertNull(reloaded.findRecord("v1"));
    }

    @Test
    public void overTheLimitTheLatestHalfIsKept() {
        WatchedVideoStore store = new WatchedVideoStore("test_limited", 20);
        // This adds 25 records, v0 to v24, each with time index plus one, so the store goes 5 past
        // its limit of 20.
        for (int i = 0; i < 25; i++) {
            store.addRecord("v" + i, i + 1);
        }
        store.saveRecords();
        WatchedVideoStore reloaded = new WatchedVideoStore("test_limited", 20);
        reloaded.loadRecords();
        // indices 14 to 23 stay: the oldest ones and the very last go
        assertNull(reloaded.findRecord("v13"));
        // The time is the index plus one: v14 was added with 14 + 1 = 15.
        assertEquals(15, reloaded.findRecord("v14").time);
        assertEquals(24, reloaded.findRecord("v23").time);
        assertNull(reloaded.findRecord("v24"));
    }
}
