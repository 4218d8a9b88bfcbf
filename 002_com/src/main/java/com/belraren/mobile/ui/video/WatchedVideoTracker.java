/*
 * Keeps up to 100 watched-video records in a WatchedVideoStore under a fixed key. It notifies
 * java.util.Observable observers with a ViewRecordEvent when a video is first recorded or its
 * watch time grows. Loading, saving and clearing go to the store only when callers invoke those
 * methods.
 */
package com.belraren.mobile.ui.video;

import android.text.TextUtils;

import com.belraren.mobile.model.reward.WatchedVideoRecord;
import com.belraren.mobile.ui.video.watchreward.WatchedVideoStore;

import java.util.Observable;

/**
 * 记录用户已观看视频及其时长的单例类，时长增加时通知观察者
 */
public class WatchedVideoTracker extends Observable {

    private static final String KEY_VIEW_LOGS = "view_logged_videos";

    /**
     * Record limit handed to the store at construction.
     */
    private final int maxRecords;

    private final WatchedVideoStore storage;

    private static class InstanceHolder {
        private static final WatchedVideoTracker INSTANCE = new WatchedVideoTracker();
    }

    public static WatchedVideoTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void clearRecords() {
        storage.clear();
    }

    public void loadRecords() {
        storage.loadRecords();
    }

    public void saveRecords() {
        storage.saveRecords();
    }

    private WatchedVideoTracker() {
        maxRecords = 100;
        storage = new WatchedVideoStore(KEY_VIEW_LOGS, maxRecords);
    }

    private void notifyRecordChanged(String videoId, int time) {
        // java.util.Observable sends nothing unless setChanged is called first, and it clears the
        // flag after notifying.
        setChanged();
        notifyObservers(new ViewRecordEvent(videoId, time));
    }

    /**
     * 保存指定视频及其观看时长
     */
    public void recordView(String videoId, int time) {
        // Empty ids and non-positive times are ignored. A known video is updated only when the new
        // time is larger, so a video recorded at 30 and then at 20 keeps 30 and sends no event for
        // 20.
        if (!TextUtils.isEmpty(videoId) && time > 0) {
            WatchedVideoRecord record = storage.findRecord(videoId);
            if (null == record) {
                storage.addRecord(videoId, time);
                notifyRecordChanged(videoId, time);
            } else if (time > record.time) {
                // The record returned by the store is updated in place.
                record.time = time;
                notifyRecordChanged(videoId, time);
            }
        }
    }

    /**
     * This is a non-static inner class, so each event holds a reference to the tracker instance.
     */
    public class ViewRecordEvent {
        public String videoId;
        public int    time;

        public ViewRecordEvent(String videoId, int time) {
            this.videoId = videoId;
            this.time = time;
        }
    }
}
