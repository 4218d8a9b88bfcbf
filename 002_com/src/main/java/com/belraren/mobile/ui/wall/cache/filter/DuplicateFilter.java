/*
 * From a new batch, keeps only the RecordingStory items that have a video whose recording id is
 * not already held by a RecordingStory in the old list.
 */
package com.belraren.mobile.ui.wall.cache.filter;

import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.wall.playback.story.RecordingStory;
import com.belraren.mobile.ui.wall.playback.story.Story;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DuplicateFilter implements ItemFilter {
    @Override
    public List<Story> filter(List<? extends Story> oldItems, List<? extends Story> newItems) {
        // Ids are collected only from old RecordingStory items that have a video. Other story
        // types in the old list never block anything.
        Set<String> recordingIds = new HashSet<>();
        for (Story oldItem : oldItems) {
            if (oldItem instanceof RecordingStory) {
                VideoInfo video = ((RecordingStory) oldItem).getRecording();
                if (video != null) {
                    recordingIds.add(video.recording_id);
                }
            }
        }
        List<Story> filteredList = new ArrayList<>();
        for (Story newItem : newItems) {
            // Any new item that is not a RecordingStory, or has no video, is dropped; an
            // UnknownStory, for example, never passes.
            if (newItem instanceof RecordingStory) {
                VideoInfo video = ((RecordingStory) newItem).getRecording();
                // Only ids from the old list are checked, so two new items with the same id in one
                // batch both pass. A null recording_id goes into the HashSet and is matched like
                // any other value.
                if (video != null && !recordingIds.contains(video.recording_id)) {
                    filteredList.add(newItem);
                }
            }
        }
        return filteredList;
    }

}
