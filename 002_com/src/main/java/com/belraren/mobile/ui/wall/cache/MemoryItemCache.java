/*
 * A process-wide, in-memory store of story lists keyed by page index; its single instance is
 * created lazily through a holder class. putItems runs each new batch through the filter
 * FilterFactory picks for that index and appends only the items that pass. For pages with a
 * duplicate filter, this drops stories that are already stored. getItems returns the stored list
 * itself, so callers see later appends and clears.
 */
package com.belraren.mobile.ui.wall.cache;

import android.annotation.SuppressLint;

import androidx.annotation.VisibleForTesting;

import com.belraren.mobile.ui.wall.playback.story.Story;

import app.log.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class MemoryItemCache implements ItemCache {
    private static final String TAG = "MemoryItemCache";

    /**
     * A key's list is created on its first access and is never removed from the map; clearing
     * empties the list in place.
     */
    private HashMap<Integer, List<Story>> itemsByPosition = new HashMap<>();

    public static MemoryItemCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Every lookup, including getItems, mergeItems and clearPosition, creates an empty list for a
     * key not seen before.
     */
    private List<Story> getOrCreateItems(int pos) {
        if (itemsByPosition.get(pos) == null) {
            itemsByPosition.put(pos, new ArrayList<>());
        }
        return itemsByPosition.get(pos);
    }

    @Override
    public void putItems(int pageIndex, List<? extends Story> stories) {
        // If StringUtils reports the batch empty, the method returns before any list is created or
        // any filter is built.
        if (StringUtils.isEmpty(stories)) {
            return;
        }
        List<Story> list = getOrCreateItems(pageIndex);
        // The filter sees the list as it was before this append, so items already stored can be
        // screened out before they are added.
        list.addAll(mergeWithFilter(pageIndex, list, stories));
        // This puts back the same list object that is already in the map.
        itemsByPosition.put(pageIndex, list);
    }

    @SuppressLint("UseSparseArrays")
    private MemoryItemCache() {
    }

    @Override
    public List<Story> getItems(int pos) {
        return getOrCreateItems(pos);
    }

    /**
     * @return whether any of the given items would pass the filter for this position
     */
    public boolean mergeItems(int pageIndex, List<Story> items) {
        // Only tests the batch and stores nothing. It may still create an empty list for
        // pageIndex.
        List<Story> filteredItems = mergeWithFilter(pageIndex, getOrCreateItems(pageIndex), items);
        return filteredItems.size() > 0;
    }

    @Override
    public void clearPosition(int pos) {
        List<Story> items = getOrCreateItems(pos);
        items.clear();
    }

    /**
     * JVM class initialization builds INSTANCE once, the first time getInstance is called.
     */
    private static class InstanceHolder {
        public static final MemoryItemCache INSTANCE = new MemoryItemCache();
    }

    /**
     * Returns the new items that pass the filter chosen for this position.
     */
    private List<Story> mergeWithFilter(int pos, List<? extends Story> oldItems, List<? extends Story> neoItems) {
        return FilterFactory.createFilter(pos).filter(oldItems, neoItems);
    }

    @VisibleForTesting
    public void clearAll() {
        // Empties every stored list but keeps the keys and list objects, so lists handed out
        // earlier become empty rather than stale.
        Collection<List<Story>> lists = itemsByPosition.values();
        for (List<Story> list : lists) {
            list.clear();
        }
    }

}
