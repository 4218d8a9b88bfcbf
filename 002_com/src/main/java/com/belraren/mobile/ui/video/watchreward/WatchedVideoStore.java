/*
 * Keeps watched-video records in a CopyOnWriteArrayList and persists them as a fastjson array
 * string in CommonPrefs under a key, "watched_videos" by default. loadRecords replaces the list
 * from prefs and trims it when a limit is set. saveRecords writes the current list back. clear
 * empties only the in-memory list until the next save.
 */
package com.belraren.mobile.ui.video.watchreward;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.TypeReference;
import com.belraren.mobile.model.reward.WatchedVideoRecord;

import app.pref.CommonPrefs;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 已经观看过的视频
 */
public class WatchedVideoStore {
    private static final String PREF_KEY = "watched_videos";

    private String storageKey;
    /**
     * -1 means no limit, so trimRecords does nothing.
     */
    private int maxRecords = -1;

    private CopyOnWriteArrayList<WatchedVideoRecord> records = new CopyOnWriteArrayList<>();

    public WatchedVideoStore() {
        storageKey = PREF_KEY;
    }

    public WatchedVideoStore(String key) {
        storageKey = key;
    }

    public WatchedVideoStore(String key, int limitCount) {
        storageKey = key;
        maxRecords = limitCount;
    }

    private void trimRecords() {
        // Trims only when a positive limit is set and exceeded, replacing the list with a slice of
        // its later entries.
        if (records != null && maxRecords > 0 && records.size() > maxRecords) {
            int end = records.size() - 1;
            int start = end - maxRecords / 2;
            records = new CopyOnWriteArrayList<>(records.subList(start, end));
        }
    }

    public boolean addRecord(String videoId, int seconds) {
        // Duplicates are not checked; findRecord returns the earliest match.
        WatchedVideoRecord videoRecord = new WatchedVideoRecord(videoId, seconds);
        return records.add(videoRecord);
    }

    public void loadRecords() {
        String string = CommonPrefs.getInstance().getStringOrEmpty(storageKey);
        // A missing or empty value starts a fresh empty list.
        if (TextUtils.isEmpty(string)) {
            records = new CopyOnWriteArrayList<>();
            return;
        }
        try {
            records = JSON.parseObject(string, new TypeReference<CopyOnWriteArrayList<WatchedVideoRecord>>() {
            });
            trimRecords();
        } catch (JSONException e) {
            records = new CopyOnWriteArrayList<>();
            CommonPrefs.getInstance().remove2(storageKey);
        }
    }

    public void saveRecords() {
        String string = JSON.toJSONString(records);
        CommonPrefs.getInstance().putString(storageKey, string);
    }

    public WatchedVideoRecord findRecord(String recordingId) {
        if (TextUtils.isEmpty(recordingId)) {
            return null;
        }
        WatchedVideoRecord ret = null;
        // Linear scan that skips records without an id and stops at the first match.
        for (WatchedVideoRecord record : records) {
            if (record.recording_id != null && record.recording_id.equals(recordingId)) {
                ret = record;
                break;
            }
        }
        return ret;
    }

    public void clear() {
        // The list is replaced rather than emptied, so iterations already running keep the old
        // contents.
        this.records = new CopyOnWriteArrayList<>();
    }
}
