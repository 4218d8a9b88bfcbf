package com.belraren.mobile.widgets.ads;

import android.content.Context;
import android.content.SharedPreferences;

import app.config.StorageConfig;
import app.pref.BaseSharedPrefs;

/**
 * Process-wide preferences in the private file "AdsPreference"; PopupAdsManager keeps its per-page
 * ad index here.
 */
public class AdsPreferences extends BaseSharedPrefs {
    public static final String PREF_NAME = "AdsPreference";

    private static volatile AdsPreferences instance = null;

    private AdsPreferences(SharedPreferences sharedPreferences) {
        super(sharedPreferences);
    }

    /**
     * Double-checked locking on the volatile field; the first call needs StorageConfig's context
     * to be set.
     */
    public static AdsPreferences getInstance() {
        if (instance == null) {
            synchronized (AdsPreferences.class) {
                if (instance == null) {
                    instance = new AdsPreferences(StorageConfig.getInstance().getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE));
                }
            }
        }
        return instance;
    }

    /**
     * A new ads day starts: every page's stored popup index is dropped, so each page begins again
     * with its first ad.
     */
    public void refresh() {
        preferences.edit().clear().apply();
    }
}
