package com.belraren.mobile.ui.guide;

import app.pref.CommonPrefs;
import app.util.StringCaseUtil;

/**
 * Keys its stored flag by the snake-cased simple class name.
 */
abstract class SimpleGuideBase extends PersistentGuide {
    private static String lastRegisteredKey;

    SimpleGuideBase() {
        // Takes whatever key the latest register call stored in lastRegisteredKey.
        super(lastRegisteredKey);
    }

    static void register(Class<? extends Guide> clazz) {
        // lastRegisteredKey is set before registering, so the instance created there gets this
        // class's key.
        lastRegisteredKey = StringCaseUtil.toSnakeCase(clazz.getSimpleName());

        if (!isFlagSet(lastRegisteredKey)) {
            GuideManager.register(clazz);
        }
    }

    @Override
    public void markShown() {
        super.markShown();
        // Unregisters so that GuideManager stops returning this guide.
        GuideManager.unregister(getClass());
    }

    static boolean isFlagSet(String key) {
        return CommonPrefs.getInstance().getBoolean(key, false);
    }

    @Override
    public boolean hasBeenShown() {
        // This guide's own key (lastRegisteredKey holds whichever guide registered last).
        return super.hasBeenShown();
    }
}
