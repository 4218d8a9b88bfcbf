/*
 * A single shared instance keeps recording ids in a LinkedHashSet, iterated from least to most
 * recently played. Every method synchronizes on that instance, and getPlayed hands out a copy, not
 * the live set.
 */
package com.belraren.mobile.ui.video;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Remembers the recordings played in this session, in play order, up to the last 500.
 */
public class VideoPlayRecorder {
    private static final int MAX_RECORDS = 500;
    private static final VideoPlayRecorder INSTANCE = new VideoPlayRecorder();
    private final LinkedHashSet<String> played = new LinkedHashSet<>();

    public static VideoPlayRecorder getInstance() {
        return INSTANCE;
    }

    public synchronized void record(String recordingId) {
        if (recordingId == null) {
            return;
        }
        // Removing before adding moves a replayed id to the newest end. The 501st distinct id
        // pushes out the oldest, the set's first element, so the size never stays above 500.
        played.remove(recordingId);
        played.add(recordingId);
        if (played.size() > MAX_RECORDS) {
            played.remove(played.iterator().next());
        }
    }

    public synchronized boolean isPlayed(String recordingId) {
        return played.contains(recordingId);
    }

    public synchronized Set<String> getPlayed() {
        return new LinkedHashSet<>(played);
    }
}
