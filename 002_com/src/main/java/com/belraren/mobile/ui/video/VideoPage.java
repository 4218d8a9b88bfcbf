/*
 * Holds one loaded list of videos with flags saying whether more videos exist before and after it.
 * All three values are fixed by the constructor.
 */
package com.belraren.mobile.ui.video;

import com.belraren.mobile.model.video.VideoInfo;

import java.util.List;

class VideoPage {

    /**
     * Stored as given and not copied, so later changes to the caller's list show through.
     */
    private List<VideoInfo> videos;
    private boolean hasPrevious;
    private boolean hasNext;

    public VideoPage(List<VideoInfo> videos, boolean hasPrevious, boolean hasNext) {
        this.videos = videos;
        this.hasPrevious = hasPrevious;
        this.hasNext = hasNext;
    }

    public List<VideoInfo> getVideos() {
        return videos;
    }

    public boolean hasNext() {
        return hasNext;
    }

    public boolean hasPrevious() {
        return hasPrevious;
    }
}
