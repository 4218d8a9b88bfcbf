/*
 * Page variant with load-more off and author info shown; GalleryPageFragment creates it for types
 * 1, 4 and any unlisted type.
 */
package com.belraren.mobile.ui.video.gallery.list;

public class AuthorFragment extends GalleryPageFragment {

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    protected boolean isAuthorVisible() {
        return true;
    }
}
