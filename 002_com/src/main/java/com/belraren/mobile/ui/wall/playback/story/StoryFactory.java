/*
 * Maps a StoryItem's type to a story. Type 2 builds an announcement if one is present, and type 0
 * delegates to RecordingStory. Any other type returns null, as does a failed build.
 */
package com.belraren.mobile.ui.wall.playback.story;

import androidx.annotation.NonNull;

import com.belraren.mobile.model.club.StoryItem;

public class StoryFactory {

    public static Story create(@NonNull StoryItem storyItem) {
        Story story;

        switch (storyItem.type) {
            case 2:
                if (storyItem.announcement == null) {
                    return null;
                }
                story = new AnnouncementStory(storyItem, storyItem.announcement);
                break;
            case 0:
                story = RecordingStory.fromStoryItem(storyItem);
                break;
            default:
                story = null;
        }

        return story;
    }
}
