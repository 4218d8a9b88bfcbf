/*
 * Filters a list of videos against one current video by recording id and returns a new list.
 */
package app.util;

import com.belraren.mobile.model.video.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class VideoRecordingFilter {

    private final List<VideoInfo> videos;

    private final VideoInfo currentVideo;

    public VideoRecordingFilter(VideoInfo currentVideoInfo, List<VideoInfo> videoInfoList) {
        currentVideo = currentVideoInfo;
        videos = videoInfoList;
    }

    /**
     * Puts the current video first if it has a recording id, then adds each list video that has a
     * recording id differing from it. Videos without a recording id are dropped, and list videos
     * sharing an id with each other all stay. Example: current "r1" and list ids r1, r2, null, r2
     * give current, r2, r2.
     */
    public List<VideoInfo> collectUniqueVideos() {
        List<VideoInfo> filteredVideos = new ArrayList<>();

        if (currentVideo.recording_id != null) {
            filteredVideos.add(currentVideo);
        }

        for (VideoInfo video : videos) {
            String recordingId = video.recording_id;
            if (recordingId == null) {
                continue;
            }

            // When the current video has no recording id, every list video with an id passes.
            if (currentVideo.recording_id != null) {
                if (!isSameRecording(currentVideo.recording_id, recordingId)) {
                    filteredVideos.add(video);
                }
            } else {
                filteredVideos.add(video);
            }
        }

        return filteredVideos;
    }

    private boolean isSameRecording(String id, String anotherId) {
        return id.equals(anotherId);
    }
}
