/*
 * Remembers in CommonPrefs whether the location prompt has appeared. The saved value is read once,
 * when the singleton is created, and cached in promptShown. markPromptShown writes the preference
 * and the cached field together, so later reads never touch storage.
 */
package com.belraren.mobile.ui.video;

import app.pref.CommonPrefs;

public class LocationPromptState {

    private static final String KEY = "has_prompt_location_when_click_like";

    private boolean promptShown;

    private LocationPromptState() {
        promptShown = CommonPrefs.getInstance().getBoolean(KEY, false);
    }

    public static LocationPromptState getInstance() {
        return LocationPromptState.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public final static LocationPromptState INSTANCE = new LocationPromptState();
    }

    boolean isPromptShown() {
        return promptShown;
    }

    void markPromptShown() {
        CommonPrefs.getInstance().putBoolean(KEY, true);
        promptShown = true;
    }
}
