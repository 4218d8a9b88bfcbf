/*
 * Keeps record entries in an in-memory HashMap keyed by id, so nothing outlives this object.
 */
package com.belraren.mobile.ui.wall.playback;

import com.belraren.mobile.ui.wall.cache.TypedEntry;

import java.util.HashMap;

public class MemoryRecordStore implements RecordStore {

    private HashMap<String, TypedEntry> records = new HashMap<>();

    @Override
    public void put(String id, int type, long newTimestamp) {
        // A second put with the same id replaces the earlier entry.
        TypedEntry entry = new TypedEntry(type, newTimestamp);
        records.put(id, entry);
    }

    @Override
    public boolean contains(String id) {
        return records.containsKey(id);
    }

    @Override
    public void clear() {
        records.clear();
    }

    @Override
    public TypedEntry get(String id) {
        // Returns null for an id that was never put or has been cleared.
        return records.get(id);
    }
}
