/*
 * Times a fixed 5000 ms window that carries an int value. start opens the window, and isExpired
 * closes it lazily by deactivating once the clock passes the deadline.
 */
package com.belraren.mobile.ui.rocketsend;

public class RocketCooldown {
    private static final long COOLDOWN_MILLIS = 5000;
    private static final int NO_VALUE = -1;

    private int value = NO_VALUE;
    private long expiresAtMillis = 0;
    private boolean active = false;

    public void start(int value) {
        active = true;
        this.value = value;
        this.expiresAtMillis = System.currentTimeMillis() + COOLDOWN_MILLIS;
    }

    public int getValue() {
        return value;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Before any start the deadline is 0, so this returns true at once.
     */
    public boolean isExpired() {
        // deactivates the cooldown once its time has passed
        if (System.currentTimeMillis() > expiresAtMillis) {
            deactivate();
            return true;
        } else {
            return false;
        }
    }

    public void reset() {
        value = NO_VALUE;
        expiresAtMillis = 0;
        active = false;
    }

    public void deactivate() {
        active = false;
    }

    /**
     * isExpired may deactivate as a side effect. For a cooldown started at t, a call at t+2000
     * returns 3000.
     */
    public long getRemainingMillis() {
        long now = System.currentTimeMillis();
        return isExpired() ? 0 : expiresAtMillis - now;
    }
}
