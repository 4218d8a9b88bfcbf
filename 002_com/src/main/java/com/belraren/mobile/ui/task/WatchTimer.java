/*
 * Measures real video playback by polling the player position every 40 ms on a java.util.Timer
 * thread and adding each forward step to three counters: the total toward limitTime (persisted in
 * CommonPrefs), the session since startTimer, and the remaining per-video budget. When the total
 * reaches the limit, the timer stops, sends a final tick, resets the persisted total and calls
 * onLimitReached. The timer task, startTimer, reset and stopTimer synchronize on this instance,
 * and the other methods do not lock.
 */
package com.belraren.mobile.ui.task;

import app.pref.CommonPrefs;
import com.belraren.mobile.ui.video.player.VideoPlayerManager;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class WatchTimer {

    private static final String TOTAL_WATCHED_TIME_KEY = "TOTAL_WATCHED_TIME_KEY";

    public interface WatchTimerListener {
        void onLimitReached();
        // update ui
        void onTick(String msg);
    }

    // timer
    private Timer timer;
    /**
     * Player position at the previous tick; the difference to the next position is the time
     * credited.
     */
    private long lastPosition = 0;
    private long sessionWatchTime = 0;
    private long totalWatchedTime = 0;
    // limit time
    private long limitTime = 0;
    // remaining time
    private long remainingTime = 0;
    // finish mode
    private boolean finishing = false;
    // listener
    private WatchTimerListener callback;

    public WatchTimer(long limitTime) {
        this.limitTime = limitTime;
    }

    /**
     * Captures the timer that will run this task (startTimer assigns it first), so ticks from a
     * cancelled or replaced timer return without touching state.
     */
    private TimerTask createTimerTask() {
        final Timer owner = timer;
        return new TimerTask() {
            @Override
            public void run() {
                synchronized (WatchTimer.this) {
                // tick from a timer that is no longer current
                if (timer != owner) {
                    return;
                }
                // pause playing
                if (!VideoPlayerManager.getInstance().isPlaying()) {
                    // ignore
                    return;
                }
                // end finish
                if (finishing && remainingTime <= 0) {
                    // In finishing mode the per-video budget is used up, so the timer stops
                    // without adding more time or notifying.
                    timer.cancel();
                    timer = null;
                    return;
                }
                long currentPosition = VideoPlayerManager.getInstance().getCurrentPosition();
                // E.g. last 12000 and current 12040 credit 40 ms to the total and session and take
                // 40 from the remaining budget.
                long sessionDuration = currentPosition - lastPosition;
                // record
                lastPosition = currentPosition;
                // 播放位置回退时不计时
                if (sessionDuration < 0) {
                    // lastPosition was already updated, so counting resumes from the rewound
                    // position on the next tick.
                    return;
                }

                // real watch
                totalWatchedTime += (sessionDuration);
                sessionWatchTime += (sessionDuration);
                remainingTime -= sessionDuration;

                // The clamp makes the final tick format to 00:00:00, and it is sent before
                // resetTotalWatchedTime; after the reset, getFormattedTime shows the full limit
                // again.
                if (totalWatchedTime >= WatchTimer.this.limitTime) {
                    // stop it
                    timer.cancel();
                    timer = null;
                    // update it
                    totalWatchedTime = limitTime ;
                    // update ui
                    if (callback != null) {
                        callback.onTick(formatTime(totalWatchedTime ));
                    }
                    // clear for next
                    resetTotalWatchedTime();
                    // notify complete
                    if (callback != null) {
                        callback.onLimitReached();
                    }
                } else {
                    // update ui
                    if (callback != null) {
                        callback.onTick(formatTime(totalWatchedTime));
                    }
                }
            }
            }
        };
    }

    /**
     * Calling it while a timer runs only rebases lastPosition and zeroes the session; the first
     * tick comes 20 ms after scheduling and then every 40 ms.
     */
    public synchronized void startTimer() {
        lastPosition = VideoPlayerManager.getInstance().getCurrentPosition();
        sessionWatchTime = 0;
        // play
        if (timer == null) {
            timer = new Timer();
            timer.schedule(createTimerTask(), 20, 40);
        }
    }

    /**
     * A stored -1 is read as no saved time and becomes 0.
     */
    public void loadTotalWatchedTime() {
        totalWatchedTime = CommonPrefs.getInstance().getLong(TOTAL_WATCHED_TIME_KEY);
        totalWatchedTime = totalWatchedTime == -1 ? 0 : totalWatchedTime;
    }

    public void resetTotalWatchedTime() {
        totalWatchedTime = 0;
        CommonPrefs.getInstance().putLong(TOTAL_WATCHED_TIME_KEY, totalWatchedTime);
    }

    public void saveTotalWatchedTime() {
        CommonPrefs.getInstance().putLong(TOTAL_WATCHED_TIME_KEY, totalWatchedTime);
    }

    /**
     * Does not clear lastPosition or the finishing flag; those stay as set.
     */
    public synchronized void reset() {
        // watched time
        resetTotalWatchedTime();
        // session watched time
        sessionWatchTime = 0;
        // remaining time
        remainingTime = 0;
        // stop timer
        stopTimer();
    }

    public void markFinishing() {
        this.finishing = true;
    }

    public long getSessionWatchTime() {
        return sessionWatchTime;
    }

    public String getFormattedTime() {
        return formatTime(totalWatchedTime);
    }

    public synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Formats the time left, limitTime minus played, as minutes:seconds:hundredths. Limit 300000
     * with 125430 played leaves 174570, giving minute 2, second 54, hundredths 57: "02:54:57".
     */
    private String formatTime(long playedTotalTime) {
        playedTotalTime = limitTime - playedTotalTime;
        long minute = playedTotalTime / 60000L;
        long second = (minute == 0) ? (playedTotalTime / 1000L)
                : ((playedTotalTime - (minute * 60000L)) / 1000L);
        long milliSecond = (playedTotalTime % 1000L) / 10L;
        return String.format(Locale.US, "%02d:%02d:%02d", minute, second, milliSecond);
    }

    /**
     * Set without locking from the caller's thread while the timer thread decrements it.
     */
    public void setRemainingTime(long remainingTime) {
        this.remainingTime = remainingTime;
    }

    public void setListener(WatchTimerListener listener) {
        this.callback = listener;
    }

}
