/*
 * Keeps one page's story list in step with the shared MemoryItemCache. Refresh can first clear the
 * page in the cache, then appends the stories through the cache's filter, copies the cache's full
 * list for the page into this holder, and finally calls onItemsChanged.
 */
package com.belraren.mobile.ui.wall.cache;

import com.belraren.mobile.ui.wall.playback.story.Story;

import java.util.ArrayList;
import java.util.List;

public class ItemListHolder {
    private int pageIndex;
    /**
     * This list is separate from the cache's. getItems hands out this same instance, and each
     * refresh empties and refills it.
     */
    private List<Story> items;

    public ItemListHolder(int pageIndex) {
        this.pageIndex = pageIndex;
        items = new ArrayList<>();
    }

    public void refresh(List<? extends Story> stories, boolean isRefresh) {
        // When isRefresh is false, the stories are appended to what the page already holds. For
        // example, 10 cached stories plus 5 new ones that pass the filter give 15.
        if (isRefresh) {
            clear();
        }
        store(stories);

        // The list is refilled in place rather than replaced, so callers still holding it from
        // getItems see the new contents.
        items.clear();
        items.addAll(loadItems());
        onItemsChanged(items);
    }

    /**
     * Source of the page's full list, which subclasses may override; the default reads the cache's
     * list for pageIndex.
     */
    protected List<Story> loadItems() {
        return MemoryItemCache.getInstance().getItems(pageIndex);
    }

    public List<Story> getItems() {
        return items;
    }

    public void clear() {
        MemoryItemCache.getInstance().clearPosition(pageIndex);
    }

    public void store(List<? extends Story> items) {
        MemoryItemCache.getInstance().putItems(pageIndex, items);
    }

    /**
     * Hook called at the end of every refresh with this holder's own list, which a subclass may
     * change in place. The default does nothing.
     */
    protected void onItemsChanged(List<? extends Story> items) {

    }
}
