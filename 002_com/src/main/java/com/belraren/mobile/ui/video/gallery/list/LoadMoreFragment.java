/*
 * Page variant with load-more on and author info hidden; GalleryPageFragment creates it for type
 * 2.
 */
package com.belraren.mobile.ui.video.gallery.list;

public class LoadMoreFragment extends GalleryPageFragment {

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    protected boolean isAuthorVisible() {
        return false;
    }

}
