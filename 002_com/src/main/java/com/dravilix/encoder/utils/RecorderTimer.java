/*
 * A singleton, created on first use, that queues TimerRunnable tasks and keeps a Handler callback
 * reposting itself every 500 ms. Each registration folds its trigger distance into
 * mSingleDistanceMs by greatest common divisor. runAll drains a given queue under that queue's
 * lock, polling and running each task.
 */
package com.dravilix.encoder.utils;

import android.os.Handler;

import java.util.LinkedList;
import java.util.Queue;

public class RecorderTimer {

    private static final String TAG = "Yf_RecorderTimer";
    private static RecorderTimer mRecorderTimer;
    /**
     * Starts at 200 and can only shrink or stay the same: registering 300 gives gcd(200, 300) =
     * 100.
     */
    private int mSingleDistanceMs = 200;
    private long currentTime = 0;
    private Runnable mTimer = new Runnable() {
        @Override
        public void run() {
            mHandler.postDelayed(this, 500);
        }
    };

    private final Queue<TimerRunnable> mRunOnDrawEnd;
    private Handler mHandler;

    private RecorderTimer() {
        mRunOnDrawEnd = new LinkedList<>();
        // Handler() binds to the calling thread's Looper, so the first getInstance call needs a
        // thread that has one.
        mHandler = new Handler();
        _startTimer();
    }

    public static RecorderTimer getInstance() {
        if (null == mRecorderTimer) {
            mRecorderTimer = new RecorderTimer();
        }
        return mRecorderTimer;
    }

    private void runAll(Queue<TimerRunnable> queue) {
        // Tasks run while the lock is held, so when queue is mRunOnDrawEnd, runOnSpecificDistance
        // blocks until draining ends.
        synchronized (queue) {
            while (!queue.isEmpty()) {
                queue.poll().getTask().run();
            }
        }
    }

    public void runOnSpecificDistance(RecorderTimer.TimerRunnable runnable, int triggerDistance) {
        mSingleDistanceMs = getCommonDivisor(mSingleDistanceMs, triggerDistance);
        Log.d(TAG, "single distance:" + mSingleDistanceMs);
        synchronized (mRunOnDrawEnd) {
            mRunOnDrawEnd.add(runnable);
        }
    }

    private void _startTimer() {
        Log.v(TAG, "start timer~");
        // Removing the callback first stops repeated starts from running two reposting chains.
        mHandler.removeCallbacks(mTimer);
        mHandler.postDelayed(mTimer, 500);
    }

    private void _stopTimer() {
        Log.v(TAG, "stop timer");
        mHandler.removeCallbacks(mTimer);
    }

    public class TimerRunnable {
        private int distance;
        private Runnable task;
        private long passedTime;

        public TimerRunnable(int triggerDistance, Runnable task) {
            this.distance = triggerDistance;
            this.task = task;
        }

        public int getDistance() {
            return distance;
        }

        public Runnable getTask() {
            return task;
        }
    }

    // Greatest common divisor (Euclid)
    private int getCommonDivisor(int a, int b) {
        int mod;
        // A zero b throws ArithmeticException. For 200 and 300 the remainders go 200, 100, 0, so
        // the result is 100.
        while (0 != (mod = a % b)) {
            a = b;
            b = mod;
        }
        return b;
    }

}
