/*
 * Holds one tour card: a fixed type, title, description and icon, plus an image URL and a song
 * message that server data may fill in later.
 */
package com.belraren.mobile.ui.tour.item;

import app.log.StringUtils;

public class TourItem {

    /**
     * TYPE_NONE matches no built card; the other four select the card's content and its tap action
     * on the screen.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_TEMPLATE = 1;
    public static final int TYPE_MUSIC = 2;
    public static final int TYPE_RECORD = 3;
    public static final int TYPE_CLUB = 4;

    private int type = TYPE_NONE;
    private String title;
    private String description;
    private int iconRes;
    private String imageUrl;
    private String songsDisplayMessage;

    public TourItem(int type, String title, String description, int iconRes) {
        this.type = type;
        this.title = title;
        this.description = description;
        this.iconRes = iconRes;
    }

    public String getDescription() {
        return description;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSongsDisplayMessage() {
        return songsDisplayMessage;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean hasSongsMessage() {
        // True only for a music item with a non-empty message; for example, a record item holding
        // text still returns false.
        if (StringUtils.isEmpty(songsDisplayMessage)) {
            return false;
        }
        return type == TYPE_MUSIC;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSongsDisplayMessage(String songsDisplayMessage) {
        this.songsDisplayMessage = songsDisplayMessage;
    }
}
