/*
 * Three int constants, 0, 1 and 2, naming list refresh modes.
 */
package com.belraren.mobile.ui.video;

public class RefreshModes {
    public static final int MODE_REFRESH = 0;
    public static final int MODE_APPEND = 1;
    public static final int MODE_PREPEND = 2;
}
