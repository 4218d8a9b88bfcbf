package com.belraren.mobile.ui.video;

/**
 * The height the player lays its video pages out in, set once the player view exists.
 */
public class VideoLayoutConfig {
    private static final VideoLayoutConfig INSTANCE = new VideoLayoutConfig();
    private int height;

    public static VideoLayoutConfig getInstance() {
        return INSTANCE;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
