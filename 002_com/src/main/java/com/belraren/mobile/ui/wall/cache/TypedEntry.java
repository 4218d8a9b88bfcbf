/*
 * A mutable pair of an entry kind and a long timestamp. The header kind is 0 and the item kind is
 * 1.
 */
package com.belraren.mobile.ui.wall.cache;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TypedEntry {
    @Retention(RetentionPolicy.SOURCE)
    public @interface EntryType {
    }

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    /**
     * This field is public and writable, and the constructor does not check it against TYPE_HEADER
     * or TYPE_ITEM.
     */
    public int kind;
    public long timestamp;

    public TypedEntry(int type, long timestamp) {
        this.kind = type;
        this.timestamp = timestamp;
    }
}
