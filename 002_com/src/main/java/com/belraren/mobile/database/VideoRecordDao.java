package com.belraren.mobile.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The watch log: the recordings the user has already played, by recording_id. The feed, discovery
 * and the recent-uploads handler look a recording up here to pick the first one not yet watched;
 * a lookup returns null for a recording that is not stored.
 */
public class VideoRecordDao {
    static final String TABLE = "watchlog";
    static final String CREATE_TABLE = "CREATE TABLE " + TABLE + " (recording_id TEXT PRIMARY KEY, "
            + "watched_at INTEGER NOT NULL)";
    /**
     * trimOldest keeps this many of the newest entries.
     */
    static final int KEEP_AFTER_TRIM = 1000;

    private final VideoDatabase database;

    VideoRecordDao(VideoDatabase database) {
        this.database = database;
    }

    public Watchlog findByRecordingId(String recordingId) {
        if (recordingId == null) {
            return null;
        }
        SQLiteDatabase db = database.getReadableDatabase();
        try (Cursor cursor = db.query(TABLE, new String[]{"recording_id", "watched_at"}, "recording_id = ?",
                new String[]{recordingId}, null, null, null)) {
            if (cursor.moveToFirst()) {
                Watchlog log = new Watchlog();
                log.setRecordingId(cursor.getString(0));
                log.setWatchedAt(cursor.getLong(1));
                return log;
            }
        }
        return null;
    }

    /** The same lookup as findByRecordingId. */
    public Watchlog findById(String recordingId) {
        return findByRecordingId(recordingId);
    }

    /** The same lookup as findByRecordingId. */
    public Watchlog find(String recordingId) {
        return findByRecordingId(recordingId);
    }

    /**
     * Stores the recording as watched now, replacing an entry with the same recording_id.
     */
    public void insert(Watchlog log) {
        ContentValues values = new ContentValues();
        values.put("recording_id", log.getRecordingId());
        values.put("watched_at", log.getWatchedAt() > 0 ? log.getWatchedAt() : System.currentTimeMillis());
        database.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int count() {
        SQLiteDatabase db = database.getReadableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /**
     * Deletes all but the KEEP_AFTER_TRIM newest entries.
     */
    public void trimOldest() {
        database.getWritableDatabase().execSQL("DELETE FROM " + TABLE + " WHERE recording_id NOT IN (SELECT recording_id FROM "
                + TABLE + " ORDER BY watched_at DESC LIMIT ?)", new Object[]{KEEP_AFTER_TRIM});
    }
}
