/*
 * Keeps two per-recording maps on a single instance: whether a rocket was sent, and whether a
 * launch request is in flight. Both readers answer false for empty ids and for ids never written,
 * so an unknown recording looks unsent and idle.
 */
package com.belraren.mobile.ui.rocketsend;

import app.log.StringUtils;

import java.util.concurrent.ConcurrentHashMap;

public class RocketSentCache {
    private ConcurrentHashMap<String, Boolean> sent = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, Boolean> launching = new ConcurrentHashMap<>();

    public static RocketSentCache getInstance() {
        return RocketSentCache.InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        public static final RocketSentCache INSTANCE = new RocketSentCache();
    }

    private RocketSentCache() {
    }

    public boolean isSent(String recording_id) {
        if (StringUtils.isEmpty(recording_id)) {
            return false;
        }
        if (sent.containsKey(recording_id)) {
            return sent.get(recording_id);
        }
        return false;
    }

    /**
     * Both branches store an explicit entry, so false is kept rather than removed and the key
     * stays in the map.
     */
    public void setSent(String recording_id, boolean state) {
        if (state) {
            sent.put(recording_id, true);
        } else {
            sent.put(recording_id, false);
        }
    }

    /**
     * True while a launch request for this recording is in flight.
     */
    public boolean isLaunching(String recording_id) {
        if (StringUtils.isEmpty(recording_id)) {
            return false;
        }
        // Boolean.TRUE.equals treats a missing entry like false without unboxing a null.
        return Boolean.TRUE.equals(launching.get(recording_id));
    }

    public void setLaunching(String recording_id, boolean state) {
        launching.put(recording_id, state);
    }
}
