/*
 * Int codes for a wall's load state: idle, loading, loaded, error and empty run 0 to 4, and
 * STATE_NONE is 99.
 */
package com.belraren.mobile.ui.wall;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface WallState {
    int STATE_IDLE = 0;
    int STATE_LOADING = 1;
    int STATE_LOADED = 2;
    int STATE_ERROR = 3;
    int STATE_EMPTY = 4;
    int STATE_NONE = 99;
}
