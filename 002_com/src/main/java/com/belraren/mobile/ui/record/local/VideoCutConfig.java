package com.belraren.mobile.ui.record.local;

/** The cutting and cover timelines: how many thumbnails span the width. */
public final class VideoCutConfig {
    public static final int THUMB_COUNT = 10;

    private VideoCutConfig() {
    }
}
