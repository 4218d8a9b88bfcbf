/*
 * Story with type 99 and no content fields.
 */
package com.belraren.mobile.ui.wall.playback.story;

public class UnknownStory extends Story {

    public UnknownStory() {
        super(99);

    }
}
