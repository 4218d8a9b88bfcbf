/*
 * Turns the player's advancing position into a watch percentage from 0 to 100. A repeating
 * TaskScheduler task calls updateProgress while the player is playing. Each call adds short
 * forward position steps to watchedMillis and takes them off the remaining budget set by
 * setBudgetSeconds. Listeners hear only changed percentages, and 100 at most once until reset. The
 * counters are read and written under the instance lock, except getProgress and the listener set.
 */
package com.belraren.mobile.ui.video.watchreward;

import com.belraren.mobile.ui.video.player.VideoPlayerManager;

import app.util.TaskScheduler;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

public class WatchProgressTracker {

    /**
     * 进度变化
     */
    public interface ProgressListener {
        void onProgressChanged(int progress);
    }

    private TaskScheduler ticker = null;
    private CopyOnWriteArraySet<ProgressListener> listeners = new CopyOnWriteArraySet<>();
    private long lastTickTime = 0;
    private int progress = 0;
    private long watchedMillis = 0;
    private long remainingMillis = 0;
    private boolean notifiedFull = false;

    public WatchProgressTracker() {
    }

    /**
     * 计算进度值
     */
    private int calcProgressPercent(long watchedMillis) {
        // Integer steps, e.g. 15000 ms: 15000/100=150, 150*3.34=501.0, 501/10=50; 30000 ms gives
        // 1002/10=100, and longer times exceed 100 until capped.
        return (int) (watchedMillis / 100L * 3.34) / 10;
    }

    private synchronized boolean updateProgress() {
        // Counting stops once the budget is used up or the percentage is full, even though
        // playback may go on.
        if (remainingMillis <= 0 || progress >= 100) {
            return false;
        }
        long currentTime = VideoPlayerManager.getInstance().getCurrentPosition();
        long dt = currentTime - lastTickTime;
        // Only forward steps of up to 600 ms count, so seeks and stalls add nothing. A rejected
        // step moves lastTickTime to the current position.
        if (dt <= 0 || dt > 600) {
            // ignore the progress update
            lastTickTime = currentTime;
            return false;
        }
        // Accepted time both raises the watched total and shrinks the budget, so the budget can go
        // negative by up to one step.
        watchedMillis += dt;
        remainingMillis -= dt;
        int newProgress = calcProgressPercent(watchedMillis);
        lastTickTime = currentTime;

        // watchedMillis was already advanced, so small steps accumulate even when the percentage
        // stays the same.
        if (newProgress == progress) {
            return false;
        }

        progress = newProgress;
        // Caps the overshoot from calcProgressPercent, e.g. 40000 ms computes to 133 and is stored
        // as 100.
        progress = progress > 100 ? 100 : progress;

        return true;
    }

    public synchronized void setBudgetSeconds(long seconds) {
        // A zero or negative budget turns counting off. Resetting lastTickTime to 0 makes the next
        // tick's step too large, so it is rejected and only resynchronises to the player position.
        remainingMillis = seconds * 1000;
        lastTickTime = 0;
    }

    public synchronized void startTicker() {
        // At most one ticker runs; further calls do nothing until stopTicker or refreshProgress
        // clears it.
        if (ticker == null) {
            ticker = new TaskScheduler();
            ticker.scheduleRepeatingWithUnit(() -> {
                        // While paused, lastTickTime is left alone, so resuming from the same
                        // position yields a small valid step.
                        if (!VideoPlayerManager.getInstance().isPlaying()) {
                            return;
                        }

                        if (updateProgress()) {
                            notifyListeners(progress);
                        }

                    },
                    200, 300, TimeUnit.MILLISECONDS);
        }
    }

    /** Stops the ticker; startTicker starts a new one. */
    public synchronized void stopTicker() {
        if (ticker != null) {
            ticker.shutdown();
            ticker = null;
        }
    }

    /**
     * 主动刷新进度
     */
    public synchronized void refreshProgress() {
        // When the percentage changed, the ticker is rebuilt and listeners are told at once; the
        // lock is reentrant, so startTicker can be called here.
        if (updateProgress()) {
            if (ticker != null) {
                ticker.shutdown();
                ticker = null;
            }
            notifyListeners(progress);
            startTicker();
        }
        // Runs whether or not the percentage changed, so the next tick only resyncs to the player
        // position.
        lastTickTime = 0;
    }

    /**
     * 重置Ticker一些开关属性
     */
    public synchronized void reset() {
        // remainingMillis is kept, and lastTickTime is set to the current position so counting
        // continues from here instead of from zero.
        notifiedFull = false;
        progress = 0;
        watchedMillis = 0;
        lastTickTime = VideoPlayerManager.getInstance().getCurrentPosition();
    }

    /**
     * 获取进度
     */
    public int getProgress() {
        return progress;
    }

    private void notifyListeners(int progress) {
        // After a 100 has been delivered, or once the budget is gone, nothing more is sent.
        if (notifiedFull || remainingMillis <= 0) {
            return;
        }
        if (progress == 100) {
            notifiedFull = true;
        }
        if (listeners != null) {
            for (ProgressListener listener : listeners) {
                listener.onProgressChanged(progress);
            }
        }
    }

    public void addListener(ProgressListener listener) {
        if (listeners == null) {
            listeners = new CopyOnWriteArraySet<>();
        }
        listeners.add(listener);
    }

    public void removeListener(ProgressListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }
}
