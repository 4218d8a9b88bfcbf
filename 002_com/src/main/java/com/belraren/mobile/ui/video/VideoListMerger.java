/*
 * Builds a new list that starts with the given video and continues with every cached video whose
 * recording_id differs from it; the passed list itself is left untouched.
 */
package com.belraren.mobile.ui.video;

import com.belraren.mobile.model.video.VideoInfo;

import app.log.StringUtils;

import java.util.ArrayList;
import java.util.List;

class VideoListMerger {

    /**
     * 将指定视频插入到视频列表的头部，同时从结果列表中去掉与其 id 相同的其他视频
     */
    public static List<VideoInfo> prependVideo(List<VideoInfo> videos, VideoInfo video) {
        if (null == video) {
            return videos;
        }

        List<VideoInfo> newVideos = new ArrayList<>();
        // Modifies the passed video: its small cover is overwritten with the static cover before
        // insertion.
        video.small_static_cover_url = video.static_cover_url;
        newVideos.add(video);
        // A null or empty list gives just [video]. With cached [A, B, A2], where A2 shares A's id,
        // prepending A yields [A, B].
        List<VideoInfo> cachedVideos = StringUtils.isEmpty(videos) ? new ArrayList<VideoInfo>() : videos;
        for (VideoInfo cachedVideo : cachedVideos) {
            // Both the new video's recording_id and each cached entry must be non-null here.
            if (!video.recording_id.equals(cachedVideo.recording_id)) {
                newVideos.add(cachedVideo);
            }
        }
        return newVideos;
    }
}
