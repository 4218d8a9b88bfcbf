/*
 * Gallery for a named board: the board string selects the daily board ranking in GalleryLoader,
 * and the index is passed on into the loaded state.
 */
package com.belraren.mobile.ui.video.gallery.model;

public class GalleryDataBoard extends GalleryData {

    private static final long serialVersionUID = 6120780737352869798L;

    private final String board;
    private final String title;
    private final String avatarUrl;

    public GalleryDataBoard(String board, String title, String avatarUrl, int index) {
        super();
        this.type = TYPE_DYNAMIC_BOARD;
        this.board = board;
        this.title = title;
        this.avatarUrl = avatarUrl;
        this.index = index;
        // Sets RANK_TYPE_VIDEO, so hasRank returns true for every board.
        this.rankType = RANK_TYPE_VIDEO;

    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getBoard() {
        return board;
    }

    public String getTitle() {
        return title;
    }
}
