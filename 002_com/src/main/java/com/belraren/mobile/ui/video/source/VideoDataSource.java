/*
 * Carries the setup a video screen opens with in one static shared instance: type, index,
 * position, key, page offset, cursor, playback flags, gallery and preset videos. A caller chains
 * builder setters and calls apply, which resets the shared instance and copies every builder field
 * into it. Video loaders read the getters when they are constructed, so they see only the most
 * recently applied builder.
 */
package com.belraren.mobile.ui.video.source;

import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.video.gallery.model.GalleryData;

import java.util.ArrayList;
import java.util.List;

public class VideoDataSource {
    /**
     * Marks an index, position or cursor position that has not been set.
     */
    public static final int NO_INDEX = -1;
    public static final String EMPTY = "";
    private static final String TAG = "VideoDataSource";

    /**
     * The one instance that every builder writes into and every reader shares; it is public and
     * not final, which is why reset checks it for null.
     */
    public static VideoDataSource instance = new VideoDataSource();
    /** Starts a builder as VideoDataSource.builder.create(type), the spelling some callers use. */
    public static final BuilderFactory builder = new BuilderFactory();

    /**
     * Holds no state, so the single shared factory serves every caller, and each create returns a
     * new builder.
     */
    public static final class BuilderFactory {
        public VideoDataSourceBuilder create(int sourceType) {
            return VideoDataSourceBuilder.create(sourceType);
        }
    }
    private int index;
    private int sourceType;
    /**
     * VideoLoader reads this as its starting page number, so an unset position gives page -1.
     */
    private int position;
    private String sourceKey;
    /**
     * VideoLoader reads this as its page size.
     */
    private int pageOffset;
    public String cursorId;
    public int cursorPosition;
    private List<VideoInfo> videoList;
    public boolean autoPlay;
    public String tag;
    private GalleryData gallery;

    {
        // These are the same defaults reset restores. The fields not listed keep Java's zero,
        // false or null, which matches reset, except that the video list starts as null here.
        cursorId = VideoDataSource.EMPTY;
        cursorPosition = VideoDataSource.NO_INDEX;
        sourceType = 0;
        index = VideoDataSource.NO_INDEX;
        position = VideoDataSource.NO_INDEX;
        sourceKey = VideoDataSource.EMPTY;
    }

    /**
     * Runs reset before copying, which empties the previously applied list in place, then takes
     * each builder field as is. The video list is the builder's own object, so later addVideo
     * calls on that builder still show through getVideoList.
     */
    private static void applyBuilder(VideoDataSourceBuilder newBuilder) {
        reset();
        instance.sourceType = newBuilder.sourceType;
        instance.index = newBuilder.index;
        instance.position = newBuilder.position;
        instance.sourceKey = newBuilder.sourceKey;
        instance.pageOffset = newBuilder.pageOffset;
        instance.cursorId = newBuilder.cursorId;
        instance.cursorPosition = newBuilder.cursorPosition;
        instance.gallery = newBuilder.gallery;
        instance.videoList = newBuilder.videoList;
        instance.autoPlay = newBuilder.autoPlay;
        instance.tag = newBuilder.tag;
    }

    /**
     * Resets the shared instance to its default values.
     */
    public static void reset() {
        if (instance == null) {
            return;
        }
        instance.sourceType = 0;
        instance.index = NO_INDEX;
        instance.position = NO_INDEX;
        instance.sourceKey = "";
        instance.pageOffset = 0;
        instance.cursorId = VideoDataSource.EMPTY;
        instance.cursorPosition = VideoDataSource.NO_INDEX;
        instance.autoPlay = false;
        instance.tag = null;
        instance.gallery = null;
        // Clears the list in place instead of dropping it, so any reference obtained earlier from
        // getVideoList, and the builder that supplied it, now sees it empty.
        if (instance.videoList != null) {
            instance.videoList.clear();
        }
    }

    public int getIndex() {
        return index;
    }

    public int getPosition() {
        return position;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getPageOffset() {
        return pageOffset;
    }

    /**
     * Null until a builder is applied; after that it is the applied builder's list object, not a
     * copy.
     */
    public List<VideoInfo> getVideoList() {
        return videoList;
    }

    public GalleryData getGallery() {
        return gallery;
    }

    public String getSourceKey() {
        return sourceKey;
    }

    /**
     * Create the builder and apply videos information
     */
    public static class VideoDataSourceBuilder {
        private int sourceType = 0;
        private int index = NO_INDEX;
        private int position = NO_INDEX;
        private int pageOffset = 0;
        private String sourceKey = VideoDataSource.EMPTY;
        private String cursorId = VideoDataSource.EMPTY;
        private int cursorPosition = NO_INDEX;
        /**
         * Each builder starts with its own empty list, so addVideo works without setup.
         */
        private List<VideoInfo> videoList = new ArrayList<>();
        private boolean autoPlay;
        private String tag;

        private GalleryData gallery = null;

        private VideoDataSourceBuilder(int sourceType) {
            this.sourceType = sourceType;
        }

        /**
         * Creates a builder for the given source type.
         */
        public static VideoDataSourceBuilder create(int sourceType) {
            return new VideoDataSourceBuilder(sourceType);
        }

        public VideoDataSourceBuilder addVideo(VideoInfo video) {
            videoList.add(video);
            return this;
        }

        public VideoDataSourceBuilder setPosition(int position) {
            this.position = position;
            return this;
        }

        public VideoDataSourceBuilder setPageOffset(int pageOffset) {
            this.pageOffset = pageOffset;
            return this;
        }

        public VideoDataSourceBuilder addVideos(List<VideoInfo> videos) {
            videoList.addAll(videos);
            return this;
        }

        public VideoDataSourceBuilder setIndex(int index) {
            this.index = index;
            return this;
        }

        public VideoDataSourceBuilder setSourceKey(String sourceKey) {
            this.sourceKey = sourceKey;
            return this;
        }

        public VideoDataSourceBuilder setCursor(String cursorId, int cursorPosition) {
            this.cursorId = cursorId;
            this.cursorPosition = cursorPosition;
            return this;
        }

        public VideoDataSourceBuilder setPlayback(boolean autoPlay, String tag) {
            this.autoPlay = autoPlay;
            this.tag = tag;
            return this;
        }

        public VideoDataSourceBuilder setGallery(GalleryData gallery) {
            this.gallery = gallery;
            return this;
        }

        /**
         * Copies the builder's values into the shared instance.
         */
        public void apply() {
            applyBuilder(this);
        }
    }
}
