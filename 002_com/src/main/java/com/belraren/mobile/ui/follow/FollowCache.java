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

    /**
     * False is stored too, so hasState can tell an explicit unfollow from a user never recorded.
     */
    public void setFollowed(String user_id, boolean followed) {
        states.put(user_id, followed);
    }

    public boolean hasState(String user_id) {
        if (StringUtils.isEmpty(user_id)) {
            return false;
        }
        return states.containsKey(user_id);
    }

    /**
     * Unknown, null or empty ids read as not followed; use hasState to tell that from a stored
     * false.
     */
    public boolean isFollowed(String user_id) {
        if (hasState(user_id)) {
            return states.get(user_id);
        }
        return false;
    }

    public void clear() {
        states.clear();
    }
}
