/*
 * Provides one shared BaseSharedPrefs over the private CommonPref preferences file, plus helpers
 * that build derived keys.
 */
package app.pref;

import android.content.Context;
import android.content.SharedPreferences;

import app.config.StorageConfig;
import app.log.DateUtils;

public class CommonPrefs extends BaseSharedPrefs {
    public static final String PREF_NAME = "CommonPref";

    private static final int DEFAULT_INT_VALUE = 300;

    private volatile static CommonPrefs instance;

    private CommonPrefs(SharedPreferences preferences) {
        super(preferences);
    }

    public static CommonPrefs getInstance() {
        // With double-checked locking, the volatile field publishes the built instance, and the
        // inner check stops two threads from creating separate ones. StorageConfig must already
        // hold a context.
        if (instance == null) {
            synchronized (CommonPrefs.class) {
                if (instance == null) {
                    instance = new CommonPrefs(StorageConfig.getInstance().getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE));
                }
            }
        }
        return instance;
    }

    public String joinKey(String key, String value) {
        return key + "_" + value;
    }

    public static String appendDateSuffix(String key) {
        // Appends today's yyyyMMdd date with no separator, so the key changes each local day.
        return key + DateUtils.getCurrentDateCompact();
    }
}
