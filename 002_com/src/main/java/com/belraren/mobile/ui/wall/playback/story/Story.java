/*
 * Base of every story, holding a fixed integer type set at construction.
 */
package com.belraren.mobile.ui.wall.playback.story;

public abstract class Story {

    private int type;

    public Story(int type) { this.type = type; }

    public int getType() { return type; }
}
