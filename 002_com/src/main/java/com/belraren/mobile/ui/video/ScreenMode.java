/*
 * Int constants for screen orientation: 0 portrait, 1 landscape.
 */
package com.belraren.mobile.ui.video;

public @interface ScreenMode {

    int PORTRAIT = 0;

    int LANDSCAPE = 1;

}
