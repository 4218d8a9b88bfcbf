/*
 * Int constants for three wall layouts: list 0, grid 1 and staggered 2.
 */
package com.belraren.mobile.ui.wall;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface WallLayoutType {
    int LAYOUT_LIST = 0;
    int LAYOUT_GRID = 1;
    int LAYOUT_STAGGERED = 2;
}
