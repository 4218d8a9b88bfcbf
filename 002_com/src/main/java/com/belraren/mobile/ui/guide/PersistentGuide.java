/*
 * Base guide whose shown state is a boolean in CommonPrefs under a key fixed at construction, read
 * as not shown when the key is absent.
 */
package com.belraren.mobile.ui.guide;

import app.pref.CommonPrefs;

public abstract class PersistentGuide implements Guide {
    private String key;

    PersistentGuide(String key) {
        this.key = key;
    }

    @Override
    public boolean hasBeenShown() {
        return CommonPrefs.getInstance().getBoolean(key, false);
    }

    @Override
    public void markShown() {
        CommonPrefs.getInstance().putBoolean(key, true);
    }
}
