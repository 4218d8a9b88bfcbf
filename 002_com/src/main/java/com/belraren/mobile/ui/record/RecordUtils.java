package com.belraren.mobile.ui.record;

import com.belraren.mobile.ui.login.UserSession;

import app.util.ConfigManager;

public class RecordUtils {

    /**
     * Mode 1 is never limited; another mode is limited when its own length is over the set maximum.
     */
    public static final boolean isTimeLimited(int mode) {
        if (mode == 1) return false;

        return RecordConfig.durationForMode(mode) > RecordConfig.maxDurationMs;
    }

    /**
     * Either the session flag or the config flag grants access.
     */
    public static boolean canAccess() {
        return UserSession.getInstance().hasHairDiscolor() || ConfigManager.getInstance().isHairDiscolor();
    }
}
