package com.belraren.mobile.ui.feed.view;

import com.belraren.mobile.ui.wall.cache.FooterItemList;
import com.belraren.mobile.ui.wall.playback.story.TextStory;

import app.log.StringUtils;

import java.util.List;

public class SuggestItemInserter extends FooterItemList {
    public SuggestItemInserter(int type) {
        super(type);
    }

    // inserts a suggestion item after the first entry, and one at the end when there is more than one
    private void addFooter(List list) {
        // For example, [a, b, c] becomes [a, S, b, c, S] and [a] becomes [a, S]. A list
        // StringUtils.isEmpty accepts is left unchanged.
        if (StringUtils.isEmpty(list)) {
            return;
        }

        if (list.size() == 1) {
            list.add(1, new TextStory());
        } else {
            list.add(new TextStory());
            list.add(1, new TextStory());
        }
    }


    @Override
    public void refreshWithFooter(List items, boolean loadMore, boolean end) {
        super.refreshWithFooter(items, loadMore, end);
    }

    @Override
    protected void onItemsChanged(List items) {
        // Rows are added to the passed list in place before the base class sees it, so the base
        // works with the augmented list.
        addFooter(items);
        super.onItemsChanged(items);
    }
}
