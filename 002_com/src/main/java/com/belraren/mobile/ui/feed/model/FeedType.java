/*
 * Source-retained annotation holding feed type constants 1, 2 and 3, matching VideoFeedCache's
 * keys.
 */
package com.belraren.mobile.ui.feed.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface FeedType {
    int TYPE_1 = 1;
    int TYPE_2 = 2;
    int TYPE_3 = 3;
}
