package com.belraren.mobile.ui.video;

/**
 * The player page's side of the page presenter: entering and leaving the page (the gallery
 * covers it), and the playing video's comment barrage.
 */
public interface VideoDetailListener extends VideoPageCallback {
    void fetchCommentBarrageData();

    void onGalleryReleased();
}
