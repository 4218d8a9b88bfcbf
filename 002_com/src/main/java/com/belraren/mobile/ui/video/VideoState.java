/*
 * Source-retained int constants for playback state: -1 none, 0 idle, 1 playing, 2 paused.
 */
package com.belraren.mobile.ui.video;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface VideoState {
    int NONE = -1;
    int IDLE = 0;
    int PLAYING = 1;
    int PAUSED = 2;
}
