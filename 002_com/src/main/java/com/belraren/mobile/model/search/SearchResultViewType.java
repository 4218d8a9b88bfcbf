/*
 * Integer view-type codes for search result rows, from section headers to video grid items, with
 * -1 for unknown.
 */
package com.belraren.mobile.model.search;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SearchResultViewType {
    int SECTION_HEADER = 0;
    int USER_ITEM = 1;
    int MUSIC_ITEM = 2;
    int TOPIC_ITEM = 3;
    int CLUB_ITEM = 4;
    int VIDEO_GRID_ITEM = 5;
    int UNKNOWN = -1;
}
