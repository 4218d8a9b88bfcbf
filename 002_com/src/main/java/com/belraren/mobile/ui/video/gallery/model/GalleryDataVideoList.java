/*
 * Gallery built from an explicit list of video ids, kept as one comma-separated string that
 * GalleryLoader sends in a single recordings request, with no paging.
 */
package com.belraren.mobile.ui.video.gallery.model;

import android.text.TextUtils;

public class GalleryDataVideoList extends GalleryData {

    private static final long serialVersionUID = 6249694727246893411L;

    private String videoIdParams;
    private String title;
    /**
     * Separate from the inherited index, which these constructors leave at 0; getIndex returns
     * this field, so callers must use the getter rather than the protected field.
     */
    private int index = 0;

    public GalleryDataVideoList(String title, String videoId) {
        this(title, videoId, 0);
    }

    @Override
    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoIdParams() {
        return videoIdParams;
    }

    public GalleryDataVideoList(String title, String[] videoIds) {
        this(title, videoIds, 0);
    }

    public GalleryDataVideoList(String title, String[] videoIds, int index) {
        super();
        this.type = TYPE_VIDEO_LIST;
        // Example: {"12", "34"} becomes "12,34"; the String constructors expect a string already
        // in that form.
        this.videoIdParams = TextUtils.join(",", videoIds);
        this.index = index;
        this.title = title;
    }
    public GalleryDataVideoList(String title, String videoIds, int index) {
        super();
        this.type = TYPE_VIDEO_LIST;
        this.videoIdParams = videoIds;
        this.index = index;
        this.title = title;
    }
    public GalleryDataVideoList(String title, String videoIds, int index, int rankType) {
        super();
        this.type = TYPE_VIDEO_LIST;
        this.videoIdParams = videoIds;
        this.index = index;
        this.title = title;
        this.rankType = rankType;
    }
}
