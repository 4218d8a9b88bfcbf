/*
 * Process-wide in-memory cache of VideoInfo lists keyed by an int type, created lazily through the
 * holder-class singleton idiom. Lists for types 1, 2 and 3 are created up front, so type must be
 * one of these: any other key has no list, and addVideos and clearVideos would dereference null.
 * addVideos appends only items whose recording_id is not already cached, and clearVideos empties a
 * list in place. getVideos returns the live list, so callers see later additions and their own
 * edits change the cache.
 */
package com.belraren.mobile.ui.feed.model;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.belraren.mobile.model.video.VideoInfo;

import app.log.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VideoFeedCache {

    private SparseArray<List<VideoInfo>> videosByType = new SparseArray<>();

    private VideoFeedCache() {
        videosByType.put(1, new ArrayList<>());
        videosByType.put(2, new ArrayList<>());
        videosByType.put(3, new ArrayList<>());
    }

    public static VideoFeedCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @NonNull
    private List<VideoInfo> findVideos(int type) {
        return videosByType.get(type);
    }

    public List<VideoInfo> getVideos(int type) {
        return findVideos(type);
    }

    public void addVideos(int type, List<VideoInfo> videos) {
        if (StringUtils.isEmpty(videos)) {
            return;
        }

        List<VideoInfo> cached = findVideos(type);
        cached.addAll(filterNewVideos(cached, videos));
        videosByType.put(type, cached);
    }

    // 只保留尚未缓存的视频
    private List<VideoInfo> filterNewVideos(List<VideoInfo> origin, List<VideoInfo> newly) {
        // Duplicates are checked only against the cached list, never within the incoming batch.
        // For example, cached ids {a, b} with incoming [b, null, c, c] yields [c, c]: b is already
        // known, null is skipped, and both c entries pass.
        Set<String> ids = new HashSet<>();
        for (VideoInfo videoInfo : origin) {
            ids.add(videoInfo.recording_id);
        }
        List<VideoInfo> videoInfos = new ArrayList<>();
        for (VideoInfo item : newly) {
            if (item == null) {
                continue;
            }

            if (!ids.contains(item.recording_id)) {
                videoInfos.add(item);
            }
        }

        return videoInfos;
    }

    public void clearVideos(int type) {
        findVideos(type).clear();
    }

    private static class InstanceHolder {
        public static final VideoFeedCache INSTANCE = new VideoFeedCache();
    }
}
