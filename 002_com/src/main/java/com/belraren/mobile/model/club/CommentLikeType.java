/*
 * Source-only like codes: LIKE is 1 and UNLIKE is 2, with no zero value.
 */
package com.belraren.mobile.model.club;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CommentLikeType {

    int LIKE = 1;

    int UNLIKE = 2;

}
