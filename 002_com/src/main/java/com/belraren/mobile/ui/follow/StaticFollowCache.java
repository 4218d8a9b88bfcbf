/*
 * Holds followed flags in one static insertion-ordered map with no instance behind it. put is the
 * same call as setFollowed, and isFollowed answers false for any id without a stored entry, empty
 * ids included.
 */
package com.belraren.mobile.ui.follow;

import app.log.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class StaticFollowCache {
    private static Map<String, Boolean> states = new LinkedHashMap<>();

    public static void setFollowed(String user_id, boolean followed) {
        states.put(user_id, followed);
    }

    public static void put(String user_id, boolean followed) {
        setFollowed(user_id, followed);
    }

    public static boolean hasState(String user_id) {
        if (StringUtils.isEmpty(user_id)) {
            return false;
        }
        return states.containsKey(user_id);
    }

    public static boolean isFollowed(String user_id) {
        if (hasState(user_id)) {
            return states.get(user_id);
        }
        return false;
    }

    public static void clear() {
        states.clear();
    }
}
