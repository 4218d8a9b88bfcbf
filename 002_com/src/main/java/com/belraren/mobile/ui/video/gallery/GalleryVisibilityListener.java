/*
 * Callback pair for when the gallery is opened and closed.
 */
package com.belraren.mobile.ui.video.gallery;

public interface GalleryVisibilityListener {
	void onOpened();

	void onClosed();
}
