package com.belraren.mobile.ui.rocket.wheel.signin;

import androidx.annotation.VisibleForTesting;
import app.pref.CommonPrefs;

/**
 * Keeps one stored flag so that a device that may not draw today (another user drew on it) is
 * shown the wheel's "one draw per device" state once and then blocked.
 */
public class DeviceDisplayBlock {

    public static final String DISPLAY_BLOCKED_KEY = "ROCKET_WHEEL_DEVICE_DISPLAY_BLOCKED";

    private boolean blocked;

    public DeviceDisplayBlock() {
        boolean blocked = CommonPrefs.getInstance().getBoolean(DISPLAY_BLOCKED_KEY, false);
        this.blocked = blocked;
    }

    private void save() {
        CommonPrefs.getInstance().putBoolean(DISPLAY_BLOCKED_KEY, blocked);
    }

    /**
     * Returns true to block. A device that may not draw passes on the first call, which stores the
     * flag, and is blocked afterwards. A device that may draw clears the flag and is never blocked.
     */
    public boolean shouldBlock(boolean notLotteryDevice) {
        if (!notLotteryDevice) {
            setBlocked(false);
            return false;
        }
        if (blocked) {
            return true;
        }
        setBlocked(true);
        return false;
    }

    /**
     * Writes to prefs only when the value actually changes.
     */
    private void setBlocked(boolean blocked) {
        if (this.blocked != blocked) {
            this.blocked = blocked;
            save();
        }
    }

    /**
     * Clears only the in-memory flag. The stored pref keeps its value.
     */
    @VisibleForTesting
    public void reset() {
        this.blocked = false;
    }
}
