/*
 * A page holder that, after each refresh, appends an UnknownStory footer to its own non-empty list
 * when the last refreshWithFooter asked for one. The footer goes only into the holder's copy,
 * after it has been loaded from the cache, so the cached list never contains it.
 */
package com.belraren.mobile.ui.wall.cache;

import com.belraren.mobile.ui.wall.playback.story.Story;
import com.belraren.mobile.ui.wall.playback.story.UnknownStory;

import app.log.StringUtils;

import java.util.List;

public class FooterItemList<T> extends ItemListHolder {
    /**
     * Starts false. A plain refresh call reuses whatever value the last refreshWithFooter left
     * here.
     */
    private boolean hasFooter;

    public FooterItemList(int pageIndex) {
        super(pageIndex);
    }

    private void addFooter(List items) {
        if (hasFooter) {
            items.add(new UnknownStory());
        }
    }

    /**
     * hasFooter must be set before super.refresh, because refresh calls onItemsChanged before it
     * returns.
     */
    public void refreshWithFooter(List<? extends Story> stories, boolean isRefresh, boolean hasFooter) {
        this.hasFooter = hasFooter;
        super.refresh(stories, isRefresh);
    }

    @Override
    protected void onItemsChanged(List items) {
        super.onItemsChanged(items);
        // An empty page gets no footer, so it stays empty.
        if (!StringUtils.isEmpty(items)) {
            addFooter(items);
        }
    }
}
