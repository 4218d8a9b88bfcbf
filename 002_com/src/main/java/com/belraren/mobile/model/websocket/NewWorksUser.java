/*
 * Immutable holder of a user id, a video id and an integer index, set once through the constructor
 * and read back through getters.
 */
package com.belraren.mobile.model.websocket;

public class NewWorksUser {
    private String userId;
    private String videoId;
    private int index;

    public NewWorksUser(String userId, String videoId, int index) {
        this.userId = userId;
        this.videoId = videoId;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public String getUserId() {
        return userId;
    }

    public String getVideoId() {
        return videoId;
    }
}
