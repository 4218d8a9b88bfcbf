/*
 * Persists in CommonPrefs whether the right-nav guide has been shown, reading the saved flag once
 * when the singleton is created. markGuideShown returns at once when the flag is already true, so
 * the preference is written at most once per process.
 */
package com.belraren.mobile.ui.video;

import app.pref.CommonPrefs;

public class RightNavGuideState {

    private static final String KEY = "IS_RIGHT_NAV_GUIDE_SHOWED";

    private boolean guideShown;

    private RightNavGuideState() {
        guideShown = CommonPrefs.getInstance().getBoolean(KEY, false);
    }

    public static RightNavGuideState getInstance() {
        return RightNavGuideState.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public final static RightNavGuideState INSTANCE = new RightNavGuideState();
    }

    public boolean isGuideShown() {
        return guideShown;
    }

    public void markGuideShown() {
        if (guideShown) {
            return;
        }
        CommonPrefs.getInstance().putBoolean(KEY, true);
        guideShown = true;
    }
}
