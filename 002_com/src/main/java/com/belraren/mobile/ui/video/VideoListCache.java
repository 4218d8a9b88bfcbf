/*
 * Keeps per-list video state, page numbers and loaded flags in hash maps, with state keyed by
 * toKey(position, playlistId). A currentKey of -1 marks that no current list has been set yet.
 */
package com.belraren.mobile.ui.video;

import com.belraren.mobile.model.video.VideoListState;

import java.util.HashMap;

public class VideoListCache {
    private int currentKey = -1;
    private HashMap<Integer, VideoListState> stateCache;
    private HashMap<Integer, Integer> pageIndexMap;
    private HashMap<Integer, Boolean> loadedFlags;

    public VideoListCache() {
        stateCache = new HashMap<>();
        pageIndexMap = new HashMap<>();
        loadedFlags = new HashMap<>();
    }

    /**
     * When the key already exists, the old items are inserted at the front of the new state's own
     * list, and the new state then replaces the old entry. Example: old [a, b] plus new [c] stores
     * [a, b, c].
     */
    public void putState(int position, int playlistId, VideoListState state) {
        int key = toKey(position, playlistId);
        if (stateCache.containsKey(key)) {
            VideoListState existing = stateCache.get(key);
            state.getVideoItems().addAll(0, existing.getVideoItems());
            stateCache.put(key, state);
        } else {
            stateCache.put(key, state);
        }
    }

    public void setCurrentKey(int position, int playlistId) {
        currentKey = toKey(position, playlistId);
    }

    public boolean hasState(int position, int playlistId) {
        int key = toKey(position, playlistId);
        return stateCache.containsKey(key);
    }

    public boolean isCurrent(int position, int playlistId) {
        return toKey(position, playlistId) == currentKey;
    }

    public VideoListState getState(int position, int playlistId) {
        int key = toKey(position, playlistId);
        return stateCache.get(key);
    }

    /**
     * Takes a raw key, not a position and playlist; a key never set reads as page 1.
     */
    public int getPage(int key) {
        if (!pageIndexMap.containsKey(key)) {
            return 1;
        } else {
            return pageIndexMap.get(key);
        }
    }

    public void setPage(int key, int value) {
        pageIndexMap.put(key, value);
    }

    /**
     * Loaded flags are keyed by position alone; an unset position reads as false.
     */
    public void setLoaded(int position, boolean value) {
        loadedFlags.put(position, value);
    }

    public boolean isLoaded(int position) {
        if (!loadedFlags.containsKey(position)) {
            return false;
        } else {
            return loadedFlags.get(position);
        }
    }

    /**
     * Example: position 2 and playlist 35 give 20035. Keys are distinct only while playlistId
     * stays within 0..9999.
     */
    public static int toKey(int position, int playlistId) {
        return position * 10000 + playlistId;
    }
}
