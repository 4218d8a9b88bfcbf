/*
 * Source-only int annotation naming the club tabs, from wall at 0 to mine at 3, with -1 meaning
 * none.
 */
package com.belraren.mobile.ui.club;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ClubTabType {
    int TAB_NONE = -1;
    int TAB_WALL = 0;
    int TAB_HOT = 1;
    int TAB_CATEGORY = 2;
    int TAB_MINE = 3;
}
