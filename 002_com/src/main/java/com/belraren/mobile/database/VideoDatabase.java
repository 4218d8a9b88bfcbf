package com.belraren.mobile.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local store of the recordings the user has watched (the feed, discovery and the
 * recent-uploads handler skip those). One SQLite file; init must run (LangApplication.onCreate)
 * before getInstance.
 */
public class VideoDatabase extends SQLiteOpenHelper {
    static final String DATABASE_NAME = "video.db";
    private static final int VERSION = 1;

    private static volatile VideoDatabase instance;

    private final VideoRecordDao videoRecordDao;

    private VideoDatabase(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
        videoRecordDao = new VideoRecordDao(this);
    }

    public static void init(Context context) {
        if (instance == null) {
            synchronized (VideoDatabase.class) {
                if (instance == null) {
                    instance = new VideoDatabase(context.getApplicationContext());
                }
            }
        }
    }

    public static VideoDatabase getInstance() {
        if (instance == null) {
            throw new IllegalStateException("VideoDatabase.init has not been called");
        }
        return instance;
    }

    public VideoRecordDao videoRecordDao() {
        return videoRecordDao;
    }

    /** The same DAO as videoRecordDao(). */
    public VideoRecordDao videoDao() {
        return videoRecordDao;
    }

    /** The same DAO as videoRecordDao(). */
    public VideoRecordDao getRecordingDao() {
        return videoRecordDao;
    }

    /** The same DAO as videoRecordDao(): VideoPlayerFragment writes the watch log through it. */
    public VideoRecordDao watchlogDao() {
        return videoRecordDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(VideoRecordDao.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
