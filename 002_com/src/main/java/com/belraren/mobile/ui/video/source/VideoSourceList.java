/*
 * Holds a player's working video list, its current index and two position snapshots. Loaders feed
 * it through applyUpdate, which reshapes the list by policy and then appends the new page, and
 * read it back through getVideos and getCurrentIndex. A forced updatePosition records only the
 * next target, which replaceWithNext then writes over the current slot. The removal methods clamp
 * currentIndex to the shortened list, giving -1 once it is empty.
 */
package com.belraren.mobile.ui.video.source;

import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.video.UpdateVideoSourcePolicy;

import app.util.StringUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class VideoSourceList {
    private static final String TAG = "VideoSourceState";
    private List<VideoInfo> videos;
    private VideoPosition currentPosition;
    private VideoPosition nextPosition;
    private int currentIndex;
    /**
     * The useList flag of the last non-empty applyUpdate; VideoLoader.commit reports it.
     */
    private boolean dirty;

    public VideoSourceList(List<VideoInfo> videoInfoList, int index) {
        videos = videoInfoList;
        currentIndex = index;
        currentPosition = new VideoPosition();
        nextPosition = new VideoPosition();
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setVideos(List<VideoInfo> videos) {
        this.videos = videos;
    }

    public List<VideoInfo> getVideos() {
        return this.videos;
    }

    public void removeCurrent() {
        // For example, removing index 2 of three videos leaves two and moves the index to 1, while
        // removing index 0 keeps 0, which is now the following video. An out-of-range index
        // changes nothing.
        int removedIndex = currentIndex;
        if (removedIndex < 0 || removedIndex >= videos.size()) {
            return;
        }
        videos.remove(removedIndex);
        if (removedIndex >= videos.size()) {
            removedIndex = videos.size() - 1;
        }
        currentIndex = removedIndex;
    }

    public void replaceWithNext() {
        if (app.log.StringUtils.isEmpty(videos)) {
            return;
        }
        // Clamped to the last slot, so a recorded index 5 in a three-video list writes slot 2;
        // currentIndex itself is not changed.
        int index = Math.min(currentPosition.getIndex(), videos.size() - 1);
        VideoInfo video = nextPosition.getVideo();
        videos.set(index, video);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void removeByUser(String userid) {
        if (currentIndex >= videos.size()) {
            return;
        }
        if (currentIndex < 0) {
            return;
        }
        // The current video is matched by identity below, and count ends as the number of
        // surviving videos before it. For example, with users [u1,u2,u1,u3], the third current and
        // u1 removed: u2 is counted, the current video is removed, and the index becomes 1, the u3
        // video that followed.
        VideoInfo current = videos.get(currentIndex);
        boolean afterCurrent = false;
        int count = -1;
        Iterator<VideoInfo> iterator = videos.iterator();
        while (iterator.hasNext()) {
            VideoInfo info = iterator.next();
            if (current == info) {
                afterCurrent = true;
            }
            if (StringUtils.equalsLoose(info.user_id, userid)) {
                iterator.remove();
                continue;
            }
            if (!afterCurrent) {
                count++;
            }
        }
        currentIndex = count + 1;
        if (currentIndex >= videos.size()) {
            currentIndex = videos.size() - 1;
        }
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Removes matches by recording id, in place, and returns the same list. With nothing loaded it
     * returns the response untouched, and repeats inside the response are kept.
     */
    public List<VideoInfo> excludeExisting(List<VideoInfo> response) {
        if (this.videos != null && !this.videos.isEmpty()) {
            Set ids = new HashSet<>();
            for (VideoInfo info : videos) {
                ids.add(info.recording_id);
            }
            Iterator<VideoInfo> iterator = response.iterator();
            while (iterator.hasNext()) {
                VideoInfo info = iterator.next();
                if (ids.contains(info.recording_id)) {
                    iterator.remove();
                }
            }
        }
        return response;
    }

    public void applyUpdate(List<VideoInfo> videos, int index, UpdateVideoSourcePolicy policy,
                            boolean useList) {
        // A null or empty page changes nothing, not even the reshape or the dirty flag.
        // KEEP_WATCHED keeps videos 0 through currentIndex as a view of the old list, and
        // RIGHT_NAV clears but keeps the index. Both REPLACE kinds also reset the index to -1, and
        // any other policy only appends.
        if (videos != null && videos.size() > 0) {
            switch (policy) {
                case KEEP_WATCHED:
                    VideoSourceList playerSource = this;
                    playerSource.setVideos(playerSource.getVideos().subList(0, playerSource.getCurrentIndex() + 1));
                    break;
                case RIGHT_NAV:
                    this.getVideos().clear();
                    break;
                case REPLACE_WITHOUT_ASSIGN_INDEX:
                case REPLACE:
                    this.setCurrentIndex(-1);
                    this.getVideos().clear();
                    break;
                default:
                    break;
            }

            this.setDirty(useList);
            this.getVideos().addAll(videos);
        }
    }

    public void updatePosition(VideoInfo info, int index, boolean forceNav) {
        if (forceNav) {
            this.nextPosition.update(info, index);
        } else {
            this.setCurrentIndex(index);
            this.currentPosition.update(info, index);
            this.nextPosition.update(info, index);
        }
    }
}
