/*
 * Gallery of recording templates; the type is all GalleryLoader reads from it, since category and
 * page come from the controller's key and cache.
 */
package com.belraren.mobile.ui.video.gallery.model;

public class GalleryDataRecordingTemplate extends GalleryData{

    private static final long serialVersionUID = -6309288659440967481L;
    private String title;

    public GalleryDataRecordingTemplate(String title) {
        super();
        this.type = TYPE_RECORDING_TEMPLATE;
        this.title = title;
    }

    public String getTempTitle(){
        return title;
    }
}
