/*
 * Int keys for the wall sort orders: SORT_NONE is -1 and the others run 1 to 5. FilterFactory and
 * ViewStateStore both use these as keys.
 */
package com.belraren.mobile.ui.wall;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface WallSortType {
    int SORT_NONE = -1;
    int SORT_TIME = 1;
    int SORT_HOT = 2;
    int SORT_RANK = 3;
    int SORT_FOLLOW = 4;
    int SORT_NEW = 5;
}
