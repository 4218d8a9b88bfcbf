/*
 * Process-wide tracker for the 28-day task's daily goal of five minutes of actual video playback.
 * WatchTimer counts playback, WatchedVideoStore keeps the time already counted per video, and
 * setTaskInfo holds the day list loaded from the server. Calls should run in this order: start
 * loads persisted state, startWatch sets the per-video budget before startCountdown,
 * onVideoSwitched records the session, stopTimer halts counting and pause saves state. When the
 * limit is hit, today's progress id is requested from the server and listeners are told 1.5
 * seconds later on the main thread.
 */
package com.belraren.mobile.ui.task;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belraren.mobile.model.reward.WatchedVideoRecord;
import com.belraren.mobile.model.task.TwentyEightTaskInfo;
import com.belraren.mobile.ui.video.watchreward.WatchedVideoStore;

import app.net.RetrofitClient;
import app.pref.CommonPrefs;
import app.log.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.concurrent.ConcurrentSkipListSet;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
    28 天任务管理
 */
public class TwentyEightTaskManager {

    private static final String TAG = "TwentyEightTaskManager";

    // record store key
    private static final String RECORDER_KEY = "TwentyEightTaskRecorderKey";
    // pref key of the last seen day index
    private static final String PAST_INDEX_KEY = "twenty_eight_task_past_index_key";

    /**
     * onTimerText receives the countdown text on every timer tick, which runs on the
     * java.util.Timer background thread, while onTaskFinished is posted to the main looper.
     */
    public interface TaskListener {
        void onTaskFinished();
        void onTimerText(String time);
    }

    /**
     * The holder class is initialized on first call, and JVM class initialization makes creation
     * of the single instance thread-safe.
     */
    public static TwentyEightTaskManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Set only by setTaskInfo when the day list is non-empty and cleared by reset; it guards every
     * read of taskInfo.twentyEightList.
     */
    private boolean taskDataLoaded = false;
    /**
     * Becomes true either when the server reports today finished or when the local timer reaches
     * its limit.
     */
    private boolean taskFinished = false;
    private TwentyEightTaskInfo taskInfo;

    private TwentyEightTaskManager() {
        // In finishing mode, the timer cancels itself on the first playing tick where
        // remainingTime <= 0. remainingTime starts at 0, so startWatch must run before
        // startCountdown.
        watchTimer.markFinishing();
        // Both callbacks are called from the timer thread inside WatchTimer's lock.
        watchTimer.setListener(new WatchTimer.WatchTimerListener() {
            @Override
            public void onLimitReached() {
                // 设置状态
                taskFinished = true;
                // 核实today progress id是否存在,防止没有拉取到
                fetchTodayProgressId();
                // The fetch is enqueued asynchronously and the 1.5 s delay is fixed, not tied to
                // its reply, so listeners can be notified before the progress id arrives.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> notifyTaskFinished() , 1500);
            }

            @Override
            public void onTick(String text) {
                // Countdown text reaches listeners through onTimerText on every tick.
                notifyError(text);
            }
        });
    }

    /**
     * Builds 28 fixed entries (4 hand-made plus 24 in the loop) with todayIndex 1, whose entry has
     * progressId 0 and awardStatus 2.
     */
    private TwentyEightTaskInfo createSampleData() {
        TwentyEightTaskInfo twentyEightTaskInfo = new TwentyEightTaskInfo();
        twentyEightTaskInfo.remainingDays = 8;
        twentyEightTaskInfo.receivedBonus = 500;
        twentyEightTaskInfo.successDays = 9;
        twentyEightTaskInfo.todayIndex = 1;
        twentyEightTaskInfo.twentyEightList = new ArrayList<>();
        TwentyEightTaskInfo.DailyData data1 = new TwentyEightTaskInfo.DailyData();
        data1.money = 2;
        data1.progressId = 0;
        data1.awardStatus = 0;
        TwentyEightTaskInfo.DailyData data2 = new TwentyEightTaskInfo.DailyData();
        data2.money = 5;
        data2.progressId = 0;
        data2.awardStatus = 2;
        TwentyEightTaskInfo.DailyData data3 = new TwentyEightTaskInfo.DailyData();
        data3.money = 2;
        data3.progressId = 12;
        data3.awardStatus = 2;
        TwentyEightTaskInfo.DailyData data4 = new TwentyEightTaskInfo.DailyData();
        data4.money = 2;
        data4.progressId = 11;
        data4.awardStatus = 0;
        twentyEightTaskInfo.twentyEightList.add(data1);
        twentyEightTaskInfo.twentyEightList.add(data2);
        twentyEightTaskInfo.twentyEightList.add(data3);
        twentyEightTaskInfo.twentyEightList.add(data4);
        for (int i = 0; i < 24; i ++) {
            TwentyEightTaskInfo.DailyData data = new TwentyEightTaskInfo.DailyData();
            data.money = i;
            data.progressId = 0;
            data.awardStatus = 0;
            twentyEightTaskInfo.twentyEightList.add(data);
        }
        return twentyEightTaskInfo;
    }

    private static class SingletonHolder {
        private static final TwentyEightTaskManager INSTANCE = new TwentyEightTaskManager();
    }

    /**
     * The comparator orders listeners by descending hashCode, so two listeners with equal hash
     * codes count as the same and the second add is dropped. The concurrent set lets the timer
     * thread iterate while the UI thread adds or removes.
     */
    private ConcurrentSkipListSet<TaskListener> listeners = new ConcurrentSkipListSet<>(new Comparator<TaskListener>() {
        @Override
        public int compare(TaskListener listener, TaskListener listener2) {
            return Integer.compare(listener2.hashCode(), listener.hashCode());
        }
    });

    /**
     * The limit is 5 * 60 * 1000 = 300000 ms of playback.
     */
    private final WatchTimer watchTimer = new WatchTimer(5 * 60 * 1000);
    /**
     * Per-video watched time is stored under RECORDER_KEY, separate from the total kept by
     * WatchTimer.
     */
    private final WatchedVideoStore watchRecordStore = new WatchedVideoStore(RECORDER_KEY);

    private void notifyTaskFinished() {
        LogUtils.logDebug(TAG,"notifyTaskFinished...");
        for (TaskListener listener : listeners) {
            listener.onTaskFinished();
        }
    }

    /**
     * Forwards the given text to each listener's onTimerText; the timer passes countdown text
     * through it.
     */
    private void notifyError(String err) {
        for (TaskListener listener : listeners) {
            listener.onTimerText(err);
        }
    }

    public void clearListeners() {
        this.listeners.clear();
    }

    public TwentyEightTaskInfo getTaskInfo() {
        return taskInfo;
    }

    public String getRemainingTimeText() {
        return watchTimer.getFormattedTime();
    }

    /**
     * True only after setTaskInfo received a non-empty day list.
     */
    public boolean isTaskOngoing() {
        return taskDataLoaded;
    }

    public boolean isTodayAwardReady() {
        if (!taskDataLoaded) {
            return false;
        }
        // taskDataLoaded guarantees taskInfo and a non-empty list, but not that getTodayIndex is
        // within the list's bounds.
        TwentyEightTaskInfo.DailyData twentyEightData = taskInfo.twentyEightList.get(taskInfo.getTodayIndex());
        // Ready means today has a server progress id (non-zero) and awardStatus 2.
        if (twentyEightData.progressId != 0 && twentyEightData.awardStatus == 2) {
            return true;
        }
        return false;
    }

    public boolean isTodayTaskDone() {
        return taskFinished;
    }

    /**
     * Paired with pause: records and total watch time are loaded here and saved there.
     */
    public void start() {
        // initial status
        watchRecordStore.loadRecords();
        // Restores the persisted total; together with saveLastIndex, this decides whether today's
        // counting resumes or starts again from zero.
        watchTimer.loadTotalWatchedTime();
    }

    public void pause() {
        // save record
        watchRecordStore.saveRecords();
        watchTimer.saveTotalWatchedTime();
    }

    /**
     * Rebases the timer on the player's current position and zeroes the session time, so
     * onVideoSwitched should be called before this for the previous video.
     */
    public synchronized void startCountdown() {
        watchTimer.startTimer();
    }

    /**
     * Sends the current countdown text to the listeners, as a tick would.
     */
    public void refresh() {
        notifyError(getRemainingTimeText());
    }

    public void removeListener(TaskListener listener) {
        listeners.remove(listener);
    }

    /**
     * Clears task data, stored records, the persisted total and all listeners, and stops the
     * timer, leaving the state as before first use.
     */
    public void reset() {
        taskDataLoaded = false;
        taskFinished = false;
        taskInfo = null;

        watchRecordStore.clear();
        watchTimer.reset();

        listeners.clear();
        stopTimer();
    }

    /**
     * Gives the timer a budget of three times dbCost minus what this video already counted: dbCost
     * 20000 with 15000 recorded gives 60000 - 15000 = 45000. In finishing mode the timer stops
     * once the budget runs out, so one video cannot add more than three times its dbCost.
     */
    public void startWatch(String videoId, long dbCost) {
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        WatchedVideoRecord existRecord = watchRecordStore.findRecord(videoId);
        if (existRecord == null) {
            watchTimer.setRemainingTime(dbCost * 3);
        } else {
            watchTimer.setRemainingTime(dbCost * 3 - existRecord.time);
        }
    }

    public void stopTimer() {
        watchTimer.stopTimer();
    }

    /**
     * The stored index defaults to -1, so the first call always resets. Stored 3 with today 4
     * resets the persisted total and stores 4; the same or a lower index leaves everything
     * unchanged.
     */
    private void saveLastIndex(TwentyEightTaskInfo info) {
        int pastIndex = CommonPrefs.getInstance().getIntWithDefault(PAST_INDEX_KEY, -1);
        int index = info.getTodayIndex();
        if (index > pastIndex) {
            // 天数过时了,清理数据
            watchTimer.resetTotalWatchedTime();
            CommonPrefs.getInstance().putInt(PAST_INDEX_KEY, index);
        }
    }

    /**
     * Adds the time counted since the last startCountdown. Calling twice in one session adds that time
     * twice.
     */
    public void onVideoSwitched(String videoId) {
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        // The session time is truncated to int and either starts a new record or is added to this
        // video's existing one, which startWatch subtracts next time.
        WatchedVideoRecord existRecord = watchRecordStore.findRecord(videoId);
        if (existRecord == null) {
            watchRecordStore.addRecord(videoId, (int)watchTimer.getSessionWatchTime());
        } else {
            existRecord.time += (int)watchTimer.getSessionWatchTime();
        }
    }

    public void addListener(TaskListener listener) {
        listeners.add(listener);
    }

    /**
     * A null argument keeps the previous info. With an empty list, taskFinished keeps its old
     * value, but saveLastIndex still runs on the new info.
     */
    public void setTaskInfo(TwentyEightTaskInfo taskInfo) {
        if (taskInfo == null) {
            return;
        }
        this.taskInfo = taskInfo;
        taskDataLoaded = taskInfo.twentyEightList != null && taskInfo.twentyEightList.size() > 0;
        if (taskDataLoaded) {
            // 注意,当天任务完成才能置为true
            taskFinished = taskInfo.isTodayTaskFinished();
        }
        saveLastIndex(taskInfo);
    }

    /**
     * Returns 1 if any day has a progress id but awardStatus 0, otherwise 0, including when no
     * info is loaded.
     */
    public int getClaimableStatus() {
        if (taskInfo != null && taskInfo.twentyEightList != null && taskInfo.twentyEightList.size() > 0) {
            for (TwentyEightTaskInfo.DailyData data : taskInfo.twentyEightList) {
                if (data.progressId != 0 && data.awardStatus == 0) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * Asks the server to finish today's award task and, on success, writes the returned non-zero
     * progress_id into the current task info.
     */
    private void fetchTodayProgressId() {
        TaskApi taskApi = RetrofitClient.getRetrofit().create(TaskApi.class);
        taskApi.finishAwardTask().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() != null) {
                        String body = response.body().string();
                        JSONObject jsonObject = new JSONObject(body);
                        // org.json's getJSONObject throws JSONException when "data" is missing
                        // instead of returning null; that exception is caught below and nothing is
                        // written.
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data != null) {
                            int todayProgressId = data.getInt("progress_id");
                            // Reads the field once into a local, so a reset on another thread
                            // cannot null it between the check and the call.
                            TwentyEightTaskInfo info = taskInfo;
                            if (todayProgressId != 0 && info != null) {
                                info.setTodayProgressId(todayProgressId);
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A network failure leaves today's progress id as it was.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

}
