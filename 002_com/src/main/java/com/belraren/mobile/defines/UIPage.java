package com.belraren.mobile.defines;

/**
 * The recording and music pages a screen is opened from or leads to; the music picker and the
 * record flow branch on them.
 */
public enum UIPage {
    MUSIC_SELECT,
    MUSIC_CATEGORY,
    MUSIC_SEARCH,
    RECORD_TOUR,
    RECORD_DRAFT,
    VIDEO_CUT,
    VIDEO_PUBLISH
}
