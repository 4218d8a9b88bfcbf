/*
 * Integer club type codes held in a source-only annotation; ClubViewHolder compares ClubItem.type
 * against them.
 */
package com.belraren.mobile.ui.club.main;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ClubType {
    int INVALID = -1;
    int PUBLIC = 0;
    int NON_PUBLIC = 1;
    int PRIVATE = 2;
}
