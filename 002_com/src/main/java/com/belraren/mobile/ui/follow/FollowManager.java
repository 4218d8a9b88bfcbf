/*
 * Tracks which users are followed and which ids have a request running, in two concurrent maps.
 * The followed map is static and holds only true entries, so hasFollowState and isFollowed both
 * come down to a presence check. The requesting map belongs to the single instance reached through
 * getInstance.
 */
package com.belraren.mobile.ui.follow;

import app.log.StringUtils;

import java.util.concurrent.ConcurrentHashMap;

public class FollowManager {
    private static ConcurrentHashMap<String, Boolean> states = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Boolean> requesting = new ConcurrentHashMap<>();

    public static FollowManager getInstance() {
        return FollowManager.InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        public static final FollowManager INSTANCE = new FollowManager();
    }

    private FollowManager() {
    }

    /**
     * Unfollowing removes the key instead of storing false, and user_id must be non-null because
     * ConcurrentHashMap rejects null keys.
     */
    public static void setFollowed(String user_id, boolean followed) {
        if (followed) {
            states.put(user_id, true);
        } else {
            states.remove(user_id);
        }
    }

    public static boolean hasFollowState(String user_id) {
        return !StringUtils.isEmpty(user_id) && states.containsKey(user_id);
    }

    /** Marks a request for this id as running (true) or done (false). */
    public void setRequesting(String id, boolean isRequesting) {
        if (isRequesting) {
            requesting.put(id, true);
        } else {
            requesting.remove(id);
        }
    }

    public boolean isRequesting(String id) {
        return !StringUtils.isEmpty(id) && requesting.containsKey(id);
    }

    public boolean isFollowed(String user_id) {
        if (StringUtils.isEmpty(user_id)) {
            return false;
        }
        return states.containsKey(user_id);
    }
}
