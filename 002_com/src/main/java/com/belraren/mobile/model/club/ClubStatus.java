/*
 * Source-only codes: 0 for public, and negative values for a missing club or an unknown error.
 */
package com.belraren.mobile.model.club;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ClubStatus {

    int PUBLIC = 0;

    int NO_EXIST = -1;

    int UNKNOWN_ERROR = -2;
}
