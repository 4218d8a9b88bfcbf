/*
 * Page variant with load-more on and author info shown; GalleryPageFragment creates it for type 3.
 */
package com.belraren.mobile.ui.video.gallery.list;

public class LoadMoreAuthorFragment extends GalleryPageFragment {

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    protected boolean isAuthorVisible() {
        return true;
    }
}
