/*
 * Contract for a store of story lists keyed by an int position: append items to a position, read
 * its list, or empty it.
 */
package com.belraren.mobile.ui.wall.cache;

import com.belraren.mobile.ui.wall.playback.story.Story;

import java.util.List;

public interface ItemCache {
    void putItems(int pos, List<? extends Story> items);

    List<Story> getItems(int pos);

    void clearPosition(int pos);
}
