package com.belraren.mobile.ui.video.gallery.list;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * The item animator of the gallery and right-panel lists: the default add, remove and move
 * animations, without the cross-fade on a changed item (a rebind of the same card).
 */
public class GalleryItemAnimator extends DefaultItemAnimator {
    public GalleryItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
