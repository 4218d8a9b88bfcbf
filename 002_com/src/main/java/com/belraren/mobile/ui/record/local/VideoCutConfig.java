package com.belraren.mobile.ui.record.local;

/** The cutting and cover timelines: how many thumbnails span the width. */
public final class VideoCutConfig {
    public static final int THUMB_COUNT = 10;
    /** Default height in px of the trim handles, when the layout gives none. */
    public static final int TRIM_HEIGHT = 40;

    private VideoCutConfig() {
    }
}
