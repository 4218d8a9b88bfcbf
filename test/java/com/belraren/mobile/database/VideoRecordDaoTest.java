/*
 * Exercises the watch log through the process-wide VideoDatabase. setUp initialises the database
 * and empties the table, so each test starts from zero rows. The tests then check three things: an
 * entry written through one DAO is found through the other DAO names, a second insert with the
 * same recording id replaces the first, and trimOldest removes the entries with the lowest watch
 * times.
 */
package com.belraren.mobile.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoRecordDaoTest {

    private VideoRecordDao dao;

    @Before
    public void setUp() {
        // init has to run before getInstance; the instance and its DAOs come from it.
        VideoDatabase.init(RuntimeEnvironment.getApplication());
        dao = VideoDatabase.getInstance().videoRecordDao();
        // The database is a process-wide singleton: start each test from an empty log.
        VideoDatabase.getInstance().getWritableDatabase().delete(VideoRecordDao.TABLE, null, null);
    }

    /**
     * A minimal entry: only the recording id and the watch time are set.
     */
    private static Watchlog log(String recordingId, long watchedAt) {
        Watchlog log = new Watchlog();
        log.setRecordingId(recordingId);
        log.setWatchedAt(watchedAt);
        return log;
    }

    @Test
    public void aWatchedRecordingIsFoundUnderEveryDaoName() {
        // The null here first proves the table was emptied. The row is then written through
        // watchlogDao and read through three other DAO names, so all of them see the same rows.
        assertNull(dao.findByRecordingId("r1"));
        VideoDatabase.getInstance().watchlogDao().insert(log("r1", 0));
        assertNotNull(dao.findByRecordingId("r1"));
        assertNotNull(VideoDatabase.getInstance().videoDao().findByRecordingId("r1"));
        assertNotNull(VideoDatabase.getInstance().getRecordingDao().findById("r1"));
        assertNull(dao.find("r2"));
        // A null id finds nothing rather than throwing.
        assertNull(dao.findByRecordingId(null));
    }

    @Test
    public void writingTheSameRecordingTwiceKeepsOneEntry() {
        dao.insert(log("r1", 1000));
        // Same id, later time: the count stays 1 and find returns 2000, so the second write
        // replaces the first.
        dao.insert(log("r1", 2000));
        assertEquals(1, dao.count());
        assertEquals(2000, dao.find("r1").getWatchedAt());
    }

    @Test
    public void trimKeepsTheNewestEntries() {
        // total is KEEP_AFTER_TRIM + 5, and r0 upward get watch times from 1000 upward, so exactly
        // five must go: r0 to r4, the lowest. r4 is the newest removed, and r5 the oldest kept.
        int total = VideoRecordDao.KEEP_AFTER_TRIM + 5;
        for (int i = 0; i < total; i++) {
            dao.insert(log("r" + i, 1000 + i));
        }
        dao.trimOldest();
        assertEquals(VideoRecordDao.KEEP_AFTER_TRIM, dao.count());
        assertNull(dao.find("r4"));
        assertNotNull(dao.find("r5"));
        assertNotNull(dao.find("r" + (total - 1)));
    }
}
