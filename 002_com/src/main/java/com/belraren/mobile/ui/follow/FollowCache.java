/*
 * Keeps one process-wide map from user id to an explicit followed flag, so a stored false can be
 * told apart from a user never seen. Writers call setFollowed, readers use the static isFollowed
 * and contains through the single instance, and clear drops every entry.
 */
package com.belraren.mobile.ui.follow;

import app.log.StringUtils;

import java.util.concurrent.ConcurrentHashMap;

public class FollowCache {
    private ConcurrentHashMap<String, Boolean> states = new ConcurrentHashMap<>();

    public static FollowCache getInstance() {
        return FollowCache.InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        public static final FollowCache INSTANCE = new FollowCache();
    }

    private FollowCache() {
    }

    public void setFollowed(String user_id, boolean followed) {
        states.put(user_id, followed);
    }

    /**
     * Empty or null ids count as having no state before the map is consulted.
     */
    public boolean hasState(String user_id) {
        if (StringUtils.isEmpty(user_id)) {
            return false;
        }
        return states.containsKey(user_id);
    }

    public static boolean isFollowed(String user_id) {
        FollowCache cache = getInstance();
        if (cache.hasState(user_id)) {
            return cache.states.get(user_id);
        }
        return false;
    }

    public static boolean contains(String user_id) {
        return getInstance().hasState(user_id);
    }

    public void clear() {
        states.clear();
    }
}
