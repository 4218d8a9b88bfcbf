package com.belraren.mobile.ui.video;

/**
 * How a newly loaded list of videos is merged into the current video source: replace the list
 * (and move to the given index), append it, load it for the right-side works panel, replace it
 * without moving the index, or replace it while keeping the videos already watched.
 */
public enum UpdateVideoSourcePolicy {
    REPLACE, APPEND, RIGHT_NAV, REPLACE_WITHOUT_ASSIGN_INDEX, KEEP_WATCHED
}
