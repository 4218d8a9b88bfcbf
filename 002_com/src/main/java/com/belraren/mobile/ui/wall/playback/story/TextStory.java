/*
 * Story with type 1 and no content fields.
 */
package com.belraren.mobile.ui.wall.playback.story;

public class TextStory extends Story {

    public TextStory() {
        super(1);
    }
}
