/*
 * Hot-video gallery; the ranking range comes from the load key, and only the index is stored here,
 * 0 by default.
 */
package com.belraren.mobile.ui.video.gallery.model;

public class GalleryDataVideo extends GalleryData {
    private static final long serialVersionUID = 7470787574651450732L;

    public GalleryDataVideo() {
        this(0);
    }

    public GalleryDataVideo(int index) {
        super();
        this.type = TYPE_HOT_VIDEO;
        this.index = index;
    }
}
