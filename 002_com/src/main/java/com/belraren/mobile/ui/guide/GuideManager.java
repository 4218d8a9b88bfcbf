/*
 * Static registry mapping each guide class to a single instance. The instance is created by
 * reflection when the guide's static block registers it, and removed once the guide is marked
 * shown. Lookups force class initialization so that registration runs on demand, and a missing
 * entry means the guide is finished or not needed. The registry also stores the new-user flag that
 * GuideBase checks.
 */
package com.belraren.mobile.ui.guide;

import app.pref.CommonPrefs;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

/**
 * usage:
 * to query if a guide has been shown, use {@link #isDone(Class)}
 * e.g. {@code isDone(HomeFollowGuide.class)};
 * it auto loads an unloaded guide before querying, but it is recommended to use
 * {@link #withGuide(Class, Consumer)}
 * e.g. {@code withGuide(HomeFollowGuide.class, guide -> guide.show(context));}
 */
public final class GuideManager {
    private static final String NEW_USER_KEY = "new_user";
    /**
     * Null until the first register call, which is why every access checks for null.
     */
    private static Map<Class<? extends Guide>, Guide> guides;

    @SafeVarargs
    public static void register(Class<? extends Guide>... clazzes) {
        if (clazzes == null || clazzes.length <= 0) {
            return;
        }

        if (guides == null) {
            guides = new HashMap<>();
        }

        for (Class<? extends Guide> clazz : clazzes) {
            try {
                // Requires an accessible no-argument constructor; classes that fail to instantiate
                // are silently left out.
                Guide guide = clazz.newInstance();
                guides.put(clazz, guide);
            } catch (InstantiationException | IllegalAccessException ignored) {

            }
        }
    }

    @SafeVarargs
    public static void unregister(Class<? extends Guide>... clazzes) {
        if (clazzes == null || clazzes.length <= 0) {
            return;
        }

        if (guides == null) {
            return;
        }

        for (Class<? extends Guide> clazz : clazzes) {
            guides.remove(clazz);
        }
    }

    public static boolean isDone(Class<? extends Guide> clazz) {
        Guide g = getOrLoad(clazz);
        // An unregistered guide counts as done, which covers guides already shown and users for
        // whom registration was skipped.
        return g == null || g.hasBeenShown();
    }

    private static <T extends Guide> T getOrLoad(Class<T> clazz) {
        T guide = getRegistered(clazz);
        if (guide == null) {
            try {
                // Loading the class runs its static register block; if the class was already
                // initialized, nothing registers again and null is returned.
                Class.forName(clazz.getName());
                guide = getRegistered(clazz);
            } catch (ClassNotFoundException ignored) {

            }
        }
        return guide;
    }

    private static <T extends Guide> T getRegistered(Class<T> clazz) {
        return guides == null ? null : (T) guides.get(clazz);
    }

    public static <T extends Guide> void withGuide(Class<T> clazz, Consumer<T> consumer) {
        T guide = getOrLoad(clazz);
        if (guide != null) {
            try {
                // Exceptions from the consumer are printed and not rethrown to the caller.
                consumer.accept(guide);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void markNewUser() {
        CommonPrefs.getInstance().putBoolean(NEW_USER_KEY, true);
    }

    public static boolean isNewUser() {
        return CommonPrefs.getInstance().getBoolean(NEW_USER_KEY, false);
    }
}
