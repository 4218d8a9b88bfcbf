/*
 * Stores update-check state in the private SharedPreferences file "UpdatePref" through
 * BaseSharedPrefs helpers. It holds first-start, last-query, last-cancel and version-update times
 * in System.currentTimeMillis milliseconds, the force-update flag and a cancelled version name. A
 * missing long reads as 0 and a missing flag as false, and UpdateChecker relies on these defaults.
 */
package com.belraren.mobile.ui.update;

import android.app.Activity;
import android.content.SharedPreferences;

import app.config.StorageConfig;
import app.pref.BaseSharedPrefs;

public class UpdatePreferences extends BaseSharedPrefs {

    private static final String KEY_APP_FIRST_START_TIME = "APP_FIRST_START_TIME";
    private static final String KEY_FORCE_UPDATE = "FORCE_UPDATE";
    private static final String KEY_LAST_CANCEL_VERSION = "LAST_CANCEL_VERSION";
    private static final String KEY_LAST_CANCEL_VERSION_TIME = "LAST_CANCEL_VERSION_TIME";
    private static final String KEY_LAST_QUERY_VERSION_TIME = "LAST_QUERY_VERSION_TIME";
    /**
     * The key strings are what is saved on the device; changing one strands values already saved
     * under the old key.
     */
    private static final String KEY_VERSION_UPDATE_LAST_TIME = "VERSION_UPDATE_LASTTIME";

    public UpdatePreferences(SharedPreferences sharedPref
    ) {
        super(sharedPref);
    }

    private static UpdatePreferences instance;

    /**
     * synchronized lazy creation; StorageConfig must already hold a context before the first call.
     */
    public static synchronized UpdatePreferences getInstance() {
        if (instance == null) {
            SharedPreferences sharedPref = StorageConfig.getInstance().getContext()
                    .getSharedPreferences("UpdatePref", Activity.MODE_PRIVATE);

            instance = new UpdatePreferences(sharedPref);
        }
        return instance;
    }

    public void setForceUpdate(boolean isForce) {
        putBoolean(KEY_FORCE_UPDATE, isForce);
    }

    public long getAppFirstStartTime() {
        // 0 means never recorded, which recordFirstStart uses to decide whether to write.
        return getLongWithDefault(KEY_APP_FIRST_START_TIME, 0);
    }

    public boolean isForceUpdate() {
        return getBoolean(KEY_FORCE_UPDATE, false);
    }

    public long getLastCancelVersionTime() {
        // 0 when the user never cancelled, which makes shouldShowUpdate return true.
        return getLongWithDefault(KEY_LAST_CANCEL_VERSION_TIME, 0);
    }

    public String getLastCancelVersion() {
        return getStringValue(KEY_LAST_CANCEL_VERSION);
    }

    public long getLastQueryVersionTime() {
        return getLongWithDefault(KEY_LAST_QUERY_VERSION_TIME, 0);
    }

    public long getVersionUpdateLastTime() {
        return getLongWithDefault(KEY_VERSION_UPDATE_LAST_TIME, 0);
    }

    public void saveVersionUpdateTime() {
        putLong(KEY_VERSION_UPDATE_LAST_TIME, System.currentTimeMillis());
    }

    public void saveAppFirstStartTime() {
        // Overwrites unconditionally; recordFirstStart is what guards the single write.
        putLong(KEY_APP_FIRST_START_TIME, System.currentTimeMillis());
    }

    public void saveLastCancelVersion(String versionName) {
        setString(KEY_LAST_CANCEL_VERSION, versionName);
    }

    public void saveLastQueryVersionTime() {
        putLong(KEY_LAST_QUERY_VERSION_TIME, System.currentTimeMillis());
    }

    public void saveLastCancelVersionTime() {
        putLong(KEY_LAST_CANCEL_VERSION_TIME, System.currentTimeMillis());
    }
}
