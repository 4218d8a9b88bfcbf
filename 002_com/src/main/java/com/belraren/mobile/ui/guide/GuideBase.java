package com.belraren.mobile.ui.guide;

import app.pref.CommonPrefs;
import app.util.StringCaseUtil;

/**
 * Like SimpleGuideBase, except that every guide counts as shown for users not marked new.
 */
abstract class GuideBase extends PersistentGuide {
    private static String lastRegisteredKey;

    GuideBase() {
        // Uses the key most recently stored by register.
        super(lastRegisteredKey);
    }

    static void register(Class<? extends Guide> clazz) {
        lastRegisteredKey = StringCaseUtil.toSnakeCase(clazz.getSimpleName());
        // Guides already flagged, or any guide for a non-new user, are never registered.
        // GuideManager.isDone then reports them done.
        if (!isFlagSet(lastRegisteredKey)) {
            GuideManager.register(clazz);
        }
    }

    @Override
    public void markShown() {
        super.markShown();
        GuideManager.unregister(getClass());
    }

    // Guides count as already shown unless the user is new
    static boolean isFlagSet(String key) {
        return !GuideManager.isNewUser() || CommonPrefs.getInstance().getBoolean(key, false);
    }

    @Override
    public boolean hasBeenShown() {
        // This guide's own key (lastRegisteredKey holds whichever guide registered last).
        return !GuideManager.isNewUser() || super.hasBeenShown();
    }
}
