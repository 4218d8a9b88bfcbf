/*
 * Source-retained int constants for the comment filter: all, club only, or rocket only.
 */
package com.belraren.mobile.model.comment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface FilterCommentType {
    int SEE_ALL = 0;
    int ONLY_CLUB = 1;
    int ONLY_ROCKET = 2;
}
