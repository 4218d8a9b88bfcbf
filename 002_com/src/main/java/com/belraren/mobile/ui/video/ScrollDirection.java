/*
 * Source-retained int constants for a scroll direction, using the same -1, 0 and 1 values as
 * LoadDirection.
 */
package com.belraren.mobile.ui.video;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({ScrollDirection.NONE,ScrollDirection.NEXT, ScrollDirection.PREVIOUS})
@Retention(RetentionPolicy.SOURCE)
public @interface ScrollDirection {
    int PREVIOUS = -1;
    int NONE = 0;
    int NEXT = 1;
}
