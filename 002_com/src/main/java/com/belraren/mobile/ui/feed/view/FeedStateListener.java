/*
 * Callback for whether a feed is empty and whether more pages remain.
 */
package com.belraren.mobile.ui.feed.view;

public interface FeedStateListener {
    void onStateChanged(boolean isEmpty, boolean hasMore);
}
