/*
 * Keyed store of TypedEntry records, each built from a type and a timestamp.
 */
package com.belraren.mobile.ui.wall.playback;

import com.belraren.mobile.ui.wall.cache.TypedEntry;

public interface RecordStore {
    void put(String id, int type, long created_at);

    boolean contains(String id);

    void clear();

    TypedEntry get(String id);
}
