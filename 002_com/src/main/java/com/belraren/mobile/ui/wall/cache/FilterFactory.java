/*
 * Picks the filter used to merge a page's new stories by sort key. Time and hot get
 * DuplicateFilter, rank, follow and new get DuplicateFilter2, and every other key keeps all new
 * items.
 */
package com.belraren.mobile.ui.wall.cache;

import com.belraren.mobile.ui.wall.WallSortType;
import com.belraren.mobile.ui.wall.cache.filter.DuplicateFilter;
import com.belraren.mobile.ui.wall.cache.filter.DuplicateFilter2;
import com.belraren.mobile.ui.wall.cache.filter.ItemFilter;
import com.belraren.mobile.ui.wall.cache.filter.PassThroughFilter;

public class FilterFactory {
    /**
     * Builds a new filter object on every call. MemoryItemCache passes its page index here, so a
     * page index acts as a sort key.
     */
    public static ItemFilter createFilter(int key) {
        switch (key) {
            case WallSortType.SORT_TIME:
            case WallSortType.SORT_HOT:
                return new DuplicateFilter();
            case WallSortType.SORT_RANK:
            case WallSortType.SORT_FOLLOW:
            case WallSortType.SORT_NEW:
                return new DuplicateFilter2();
            // SORT_NONE and any unlisted key, such as 0 or 7, get the same PassThroughFilter.
            case WallSortType.SORT_NONE:
                return new PassThroughFilter();
            default:
                return new PassThroughFilter();
        }
    }
}
