/*
 * Contract for choosing which new stories to keep, given the stories already held.
 */
package com.belraren.mobile.ui.wall.cache.filter;

import com.belraren.mobile.ui.wall.playback.story.Story;

import java.util.List;

public interface ItemFilter {
    List<Story> filter(List<? extends Story> oldItems, List<? extends Story> newItems);
}
