package com.belraren.mobile.widgets;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls onTick on the main thread every interval milliseconds from start until stop. Starting
 * again restarts the count.
 */
public abstract class IntervalTimer {

    private final long interval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
            handler.postDelayed(this, interval);
        }
    };

    public IntervalTimer(long interval) {
        this.interval = interval;
    }

    public void start() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, interval);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }

    public abstract void onTick();
}
