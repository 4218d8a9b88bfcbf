/*
 * Defers one flush callback until three conditions hold together: a callback is attached, start
 * has marked a flush pending, and markReady has been called. attach, start and markReady may come
 * in any order, and each checks the conditions. The flush fires in whichever call completes the
 * set, so start followed by markReady flushes inside markReady.
 */
package com.belraren.mobile.ui.rocketsend;

public class RocketSendManager {
    public static final String TAG = "RocketSendManager";

    /**
     * Callback invoked when a pending send is flushed.
     */
    public interface Callback {
        void onFlush();
    }

    private boolean pending;
    private boolean started;
    private boolean ready;

    private Callback callback;

    private RocketCooldown cooldown = new RocketCooldown();

    private synchronized void flushIfReady() {
        // pending is cleared after onFlush, and start cannot set it again until reset, so there is
        // at most one flush per reset.
        if (this.callback != null && pending && ready) {
            this.callback.onFlush();
            pending = false;
        }
    }

    public static RocketSendManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        public static final RocketSendManager INSTANCE = new RocketSendManager();
    }

    public void attach(Callback callback) {
        this.callback = callback;
        flushIfReady();
    }

    public RocketCooldown getCooldown() {
        return cooldown;
    }

    public void reset() {
        this.callback = null;
        this.pending = false;
        this.started = false;
        this.ready = false;
        this.cooldown.reset();
    }

    /**
     * Called when data is ready
     */
    public void markReady() {
        this.ready = true;
        flushIfReady();
    }

    private RocketSendManager() {}

    /**
     * Marks a flush as pending; only the first call takes effect.
     */
    public void start() {
        if (started) {
            return;
        } else {
            started = true;
        }
        pending = true;
        flushIfReady();
    }
}
