/*
 * Process-wide singleton tying watch progress, per-recording watched seconds and reward submission
 * together. addWatchedRecord stores seconds in WatchedVideoStore, appends them to a pending list,
 * and tells java.util.Observable observers through WatchProgressEvent. Credit on a recording
 * already seen is limited to three times the player's duration. requestReward posts the pending
 * list with an exclude_sec shortfall. A positive award drops what was sent and posts
 * WatchRewardEvent on EventBus; errors, and zero awards that report unmatched recordings, retry up
 * to five times.
 */
package com.belraren.mobile.ui.video.watchreward;

import android.text.TextUtils;

import com.belraren.mobile.model.reward.WatchVideoReward;
import com.belraren.mobile.model.reward.WatchVideosARound;
import com.belraren.mobile.model.reward.WatchedVideoRecord;
import com.belraren.mobile.ui.video.player.VideoPlayerManager;

import app.util.ConfigManager;
import app.util.TaskScheduler;
import app.util.TimeUtils;
import app.log.LogUtils;
import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;
import app.network.download.SchedulerTransformers;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.CopyOnWriteArrayList;

public class WatchVideoRewardManager extends Observable {
    private final static String TAG = WatchVideoRewardManager.class.getSimpleName();
    /**
     * A session with fewer watched seconds than this sends the shortfall as exclude_sec.
     */
    private final static int MIN_WATCH_SECONDS = 30;

    private final static int MAX_RETRY_COUNT = 5;

    /**
     * Holder class: the instance is created when getInstance first loads it, and the JVM's class
     * initialisation makes that thread-safe.
     */
    private final static class InstanceHolder {
        private final static WatchVideoRewardManager INSTANCE = new WatchVideoRewardManager();
    }

    public static WatchVideoRewardManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private WatchVideoRewardManager() {
        progressTracker = new WatchProgressTracker();
        watchedStore = new WatchedVideoStore();
        watchedRecords = new CopyOnWriteArrayList<>();
    }

    private final WatchProgressTracker progressTracker;
    private final WatchedVideoStore watchedStore;
    /**
     * Pending records not yet credited by a positive award; kept apart from the persisted store.
     */
    private final CopyOnWriteArrayList<WatchedVideoRecord> watchedRecords;
    /**
     * Last award returned by the server; null until the first reply, and the getters then return 0
     * or false.
     */
    private WatchVideoReward.Award award = null;
    private int sessionWatchedSeconds = 0;
    private int excludeSec = 0;

    private int retryCount = 0;

    public void loadWatchedRecords() {
        watchedStore.loadRecords();
    }

    public void saveWatchedRecords() {
        watchedStore.saveRecords();
    }

    public void startProgressTimer() {
        progressTracker.startTicker();
    }

    /** Stops counting watch progress (the task is over); startProgressTimer counts again. */
    public void stop() {
        progressTracker.stopTicker();
    }

    public int getAwardType() {
        return award != null ? award.award_type : 0;
    }

    public int getRewardAmount() {
        // The amount is truncated toward zero, e.g. 12.7 becomes 12.
        return award != null ? Float.valueOf(award.amount).intValue() : 0;
    }

    public int getAlreadyGot() {
        return award != null ? Float.valueOf(award.already_got).intValue() : 0;
    }

    public boolean isRewardComplete() {
        return award != null
                && Float.valueOf(award.already_got) >= ConfigManager.getInstance().getMaxDailyVideoDurationGold();
    }

    public int getProgress() {
        return progressTracker.getProgress();
    }

    public boolean isProgressFull() {
        return progressTracker.getProgress() == 100;
    }

    public int getWatchedTime(String recordingId) {
        WatchedVideoRecord videoRecord = watchedStore.findRecord(recordingId);
        return videoRecord != null ? videoRecord.time : 0;
    }

    /**
     * The store is cleared in memory only, not saved, and the pending watchedRecords list and the
     * ticker are left as they are.
     */
    public void reset() {
        sessionWatchedSeconds = 0;
        excludeSec = 0;
        retryCount = 0;
        if (progressTracker != null) {
            progressTracker.reset();
        }
        if (watchedStore != null) {
            watchedStore.clear();
        }
        award = null;
    }

    public void updateWatchProgress(String recordingId, long liveTIme) {
        if (TextUtils.isEmpty(recordingId)) {
            return;
        }
        WatchedVideoRecord videoRecord = watchedStore.findRecord(recordingId);
        if (videoRecord == null) {
            // The budget is three times the live time in seconds, minus seconds already stored,
            // e.g. 60 s live with 100 stored gives 80 s; a negative result turns counting off.
            progressTracker.setBudgetSeconds(liveTIme * 3);
        } else {
            progressTracker.setBudgetSeconds(liveTIme * 3 - videoRecord.time);
        }
    }

    /** Adds the watched seconds; the budget is then worked out from the player's duration. */
    public void recordWatchProgress(String recordingId, int watchTime) {
        if (!addWatchedRecord(recordingId, watchTime)) {
            return;
        }
        progressTracker.refreshProgress();
        // The player duration in milliseconds is converted to seconds for the new budget.
        updateWatchProgress(recordingId, VideoPlayerManager.getInstance().getDuration() / 1000);
    }

    public boolean addWatchedRecord(String recordingId, int seconds) {
        // Empty ids and non-positive seconds add nothing and return false, so recordWatchProgress
        // stops early.
        if (TextUtils.isEmpty(recordingId) || seconds <= 0) {
            return false;
        }
        WatchedVideoRecord videoRecord = watchedStore.findRecord(recordingId);
        if (videoRecord == null) {
            watchedStore.addRecord(recordingId, seconds);
            sessionWatchedSeconds += seconds;
            notifyWatched(recordingId, seconds);
            // CopyOnWriteArrayList.add always returns true, so an accepted record always reports
            // success.
            return watchedRecords.add(new WatchedVideoRecord(recordingId, seconds));
        } else {
            // Example: a 40000 ms duration gives max 120; a stored time of 110 plus 20 new seconds
            // leaves mareTime 10. The store and session count take all 20, while the event and
            // pending record carry 10.
            int max = (int) (VideoPlayerManager.getInstance().getDuration() / 1000 * 3);
            final int mareTime = max - videoRecord.time;
            if (mareTime <= 0) {
                return false;
            }
            sessionWatchedSeconds += seconds;
            videoRecord.time += seconds;
            if (mareTime < seconds) {
                seconds = mareTime;
            }
            notifyWatched(recordingId, seconds);
            return watchedRecords.add(new WatchedVideoRecord(recordingId, seconds));
        }
    }

    public boolean hasWatchedEnough(String recordingId, int wishSeconds) {
        // wishSeconds is divided as milliseconds, e.g. 45000 gives 45 and a threshold of 135
        // stored seconds.
        return getWatchedTime(recordingId) >= (wishSeconds / 1000) * 3;
    }


    private void notifyWatched(String recordingId, int seconds) {
        // java.util.Observable delivers to observers only after setChanged.
        setChanged();
        notifyObservers(new WatchProgressEvent(recordingId, seconds));
    }

    public void submitWithoutRecords() {
        requestReward(null);
    }

    public void submitWatchedRecords() {
        requestReward(watchedRecords);
    }

    /**
     * records only decides whether the list is sent at all; what is sent is always a snapshot of
     * watchedRecords. Example: a 12-second session sends exclude_sec 18, and 30 or more sends 0.
     */
    private void requestReward(List<WatchedVideoRecord> records) {
        WatchVideosARound param = new WatchVideosARound();
        excludeSec = sessionWatchedSeconds < MIN_WATCH_SECONDS ? MIN_WATCH_SECONDS - sessionWatchedSeconds : 0;
        param.exclude_sec = excludeSec;
        // Snapshots taken before the request let records and seconds added while it is in flight
        // survive the removal on success.
        final List<WatchedVideoRecord> sentRecords = new ArrayList<>(watchedRecords);
        final int sentSeconds = sessionWatchedSeconds;
        param.records = records != null ? sentRecords : null;

        RetrofitClient.getRetrofit()
                .create(RewardApi.class)
                .submitWatchVideosRound(param)
                .compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver<WatchVideoReward>() {
                    @Override
                    public void handleValue(WatchVideoReward reward) {
                        // A reply with no award is ignored without retrying.
                        if (reward != null && reward.award != null) {
                            long oldTime = 0;
                            long newTime = reward.award.time;
                            if (award != null) {
                                oldTime = award.time;
                            }
                            // The first award compares against time 0. When the day changes, the
                            // stored records are wiped and that empty state is persisted.
                            if (TimeUtils.isDifferentDay(oldTime, newTime)) {
                                // award time falls on another day, reset watched store
                                watchedStore.clear();
                                watchedStore.saveRecords();
                            }
                            award = reward.award;
                            final int amount = Float.valueOf(award.amount).intValue();
                            // Only a positive amount ends the round: it clears the sent records and
                            // session time, retries and progress, then posts a WatchRewardEvent on the
                            // default EventBus. A zero amount keeps the records and retries only
                            // if the server lists unmatched recordings.
                            if (amount > 0) {
                                watchedRecords.removeAll(sentRecords);
                                // Clamped at zero in case the session was reset while the request
                                // was in flight.
                                sessionWatchedSeconds = Math.max(0, sessionWatchedSeconds - sentSeconds);
                                retryCount = 0;
                                progressTracker.reset();
                                EventBus.getDefault().post(new WatchRewardEvent(award.award_type, amount));
                            } else if (award.unmatched_recordings != null && award.unmatched_recordings.size() > 0) {
                                scheduleRetry();
                            }
                        }
                    }

                    @Override
                    public void notifyError(String error) {
                        LogUtils.logWtf(TAG, "[receiveWatchVideosReward] onError = " + error);
                        // Server-reported errors and transport failures share the same retry
                        // budget.
                        scheduleRetry();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        LogUtils.logWtf(TAG, "[receiveWatchVideosReward] onFailure = " + t.getMessage());
                        scheduleRetry();
                    }
                });
    }

    private void scheduleRetry() {
        // retryCount goes back to 0 only after a positive award or reset().
        if (retryCount >= MAX_RETRY_COUNT) {
            // too much failure, do nothing
            return;
        }
        // Retries always go through submitWatchedRecords, so they send records even if the first
        // call came from submitWithoutRecords.
        retryCount++;
        (new TaskScheduler()).schedule(this::submitWatchedRecords, 2);
    }

    /**
     * 进度更新
     */
    public class WatchProgressEvent {
        /**
         * Inner, non-static event; seconds is the credited amount after the per-recording cap.
         */
        public String videoId;
        public int seconds;

        public WatchProgressEvent(String videoId, int seconds) {
            this.videoId = videoId;
            this.seconds = seconds;
        }
    }

    public void addProgressListener(WatchProgressTracker.ProgressListener listener) {
        progressTracker.addListener(listener);
    }

    public void removeProgressListener(WatchProgressTracker.ProgressListener listener) {
        progressTracker.removeListener(listener);
    }
}
