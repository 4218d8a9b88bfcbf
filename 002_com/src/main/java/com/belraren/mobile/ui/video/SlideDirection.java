/*
 * Source-retained int constants for scroll direction: -1 backward, 1 forward.
 */
package com.belraren.mobile.ui.video;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SlideDirection {
    int BACKWARD = -1;
    int FORWARD = 1;
}
