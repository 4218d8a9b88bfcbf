/*
 * String keys naming the friend, follow and category feed tabs.
 */
package com.belraren.mobile.ui.feed.view;

public class FeedTabs {

    public static final String FRIEND = "friend";
    public static final String FOLLOW = "follow";
    public static final String CATEGORY = "category";
}
