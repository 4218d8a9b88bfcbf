/*
 * Source-only result codes: SUCCESS at 0 and STORY_NOT_FOUND at 1.
 */
package com.belraren.mobile.model.club;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SingleStoryStatus {

    int SUCCESS = 0;

    int STORY_NOT_FOUND = 1;

}
