/*
 * Source-retained int constants naming where a comment belongs: public video, private video or
 * announcement.
 */
package com.belraren.mobile.model.comment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CommentSourceType {
    int PUBLIC_VIDEO = 0;
    int PRIVATE_VIDEO = 1;
    int ANNOUNCEMENT = 2;
}
