/*
 * Feeds the player from a gallery through a GalleryController that it creates and registers itself
 * with. The controller's callback either reports only a new position, which goes straight to the
 * listener, or delivers a list that replaces the loaded videos at the given position.
 */
package com.belraren.mobile.ui.video.source2;

import androidx.annotation.NonNull;

import com.belraren.mobile.ui.video.UpdateVideoSourcePolicy;
import com.belraren.mobile.ui.video.gallery.model.GalleryController;
import com.belraren.mobile.ui.video.gallery.model.GalleryData;

public class GalleryLoader extends VideoLoader {
    public GalleryLoader() {
        // Stored in the inherited field, so VideoLoader's gallery callbacks and release act on
        // this controller.
        galleryLoader = new GalleryController();
        galleryLoader.setMainListener(this);
        galleryLoader.setCallback(createCallback());
    }

    @NonNull
    private GalleryController.Callback createCallback() {
        return (indexOnly, videos, position) -> {
            if (indexOnly) {
                listener.onIndexChanged(position);
            } else {
                applyVideos(videos, position, UpdateVideoSourcePolicy.REPLACE, false);
            }
        };
    }

    @Override
    public void load(UpdateVideoSourcePolicy policy) {
        if (sourceList.getVideos().isEmpty()) {
            // Nothing is cached before the first answer: the first load asks for the gallery's first
            // section (category 0, its panel's first page), at the index handed over.
            galleryLoader.load(gallery, GalleryData.CATEGORY_DEFAULT, false, false);
            return;
        }
        // Once videos are loaded, later loads pass no index and a true third flag.
        galleryLoader.load(gallery, NO_INDEX, true, false);
    }

    @Override
    public void applyEndState() {
        listener.setLoading(false);
        // Types 0, 1 and 4 turn more-loading off, types 2, 3 and 5 turn it on, and any other type
        // leaves it unchanged; this needs a gallery to have been handed over.
        switch (gallery.getType()) {
            case 0:
            case 1:
            case 4:
                listener.onMoreChanged(false);
                break;
            case 2:
            case 3:
            case 5:
                listener.onMoreChanged(true);
                break;
            default:
                break;
        }
    }
}
