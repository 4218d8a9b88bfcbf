/*
 * Base of the player's video sources: each subclass fetches videos its own way, while this class
 * keeps the resulting VideoSourceList, reports changes to a Listener and holds the subscriptions
 * that release cancels. Every loader copies the shared VideoDataSource at construction, so a
 * builder has to be applied before create or createForSource. The usual path is load or
 * restoreSource, then applyVideos, which updates the source list and, when a listener is set and
 * notifications are on, reports the same page and policy. The GalleryCallback methods forward to
 * galleryLoader.
 */
package com.belraren.mobile.ui.video.source2;

import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.model.video.VideoListState;
import com.belraren.mobile.ui.video.UpdateVideoSourcePolicy;
import com.belraren.mobile.ui.video.gallery.model.GalleryCallback;
import com.belraren.mobile.ui.video.gallery.model.GalleryController;
import com.belraren.mobile.ui.video.gallery.model.GalleryData;
import com.belraren.mobile.ui.video.source.VideoDataSource;
import com.belraren.mobile.ui.video.source.VideoSourceList;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

public abstract class VideoLoader implements GalleryCallback {
    // This variable indicates whether to push UI changes after data changes.
    protected boolean notifyEnabled;
    /**
     * Starts empty with no current index; applyVideos merges every page into it.
     */
    protected VideoSourceList sourceList;
    protected Listener listener;
    protected GalleryController galleryLoader;
    /**
     * Collects each request's subscription so that release can cancel them all.
     */
    protected final CompositeDisposable disposables;

    /**
     * Stamp of the latest load; subclasses compare it with a per-call copy to drop stale answers.
     */
    protected long lastRequestTime;

    public static final int NO_INDEX = -1;
    public static final int PAGE_SIZE = 20;

    protected int loaderType;
    protected int currentIndex;
    protected int pageNumber;
    protected String userId;

    /**
     * Taken from the shared source's page offset; PAGE_SIZE is a separate fixed value, which the
     * club category loader uses instead.
     */
    protected final int pageSize;
    protected final GalleryData gallery;

    protected VideoLoader() {
        sourceList = new VideoSourceList(new ArrayList<VideoInfo>(), NO_INDEX);
        disposables = new CompositeDisposable();
        notifyEnabled = true;
        // These reads happen once, so applying a new builder later does not change an existing
        // loader. For example, with no position set, pageNumber starts at -1.
        loaderType = VideoDataSource.instance.getSourceType();
        currentIndex = VideoDataSource.instance.getIndex();
        userId = VideoDataSource.instance.getSourceKey();
        pageNumber = VideoDataSource.instance.getPosition();
        pageSize = VideoDataSource.instance.getPageOffset();
        gallery = VideoDataSource.instance.getGallery();
    }

    public interface Listener {
        void onFailed();
        void onVideosLoaded(List<VideoInfo> videoInfos, int videoIndex,
                            UpdateVideoSourcePolicy policy, boolean useList);
        void onMoreChanged(boolean enabled);
        void setLoading(boolean isLoading);
        /**
         * Update the current position
         */
        void onIndexChanged(int videoIndex);
    }

    /**
     * Creates the loader for the given source type.
     */
    public static VideoLoader create(int type) {
        // The type picks only the class; the loader's loaderType still comes from the shared
        // VideoDataSource unless the subclass sets it, as the story loaders do. Types 6, 8 and 16
        // fall to the default empty source.
        switch (type) {
            case 0:
                return new HomeVideoSource();
            case 1:
                return new UserVideoSource();
            case 2:
                return new WorksLoader();
            case 3:
                return new TopicLoader();
            case 4:
                return new FaceuVideoSource();
            case 5:
                return new MusicVideoSource();
            case 7:
                return new VideoInfoSourcePolicy();
            case 9:
                // the handed-over list is all there is: restoreSource applies it, nothing loads
                return new EmptyVideoSource();
            case 10:
                return new IdListVideoSource();
            case 11:
                return new PersonalFeedVideoSource();
            case 12:
                return new GalleryLoader();
            case 13:
                return new PlaceVideoSource();
            case 14:
                return new TagWorksSourcePolicy();
            case 15:
                return new UserWorksVideoSource();
            case 17:
                return new FeedLoader();
            case 18:
                return new StoryVideoSource();
            case 19:
                return new ClubStoryPageLoader();
            case 20:
                return new ClubStoryLoader();
            default:
                return new EmptyVideoSource();
        }
    }

    /**
     * isGeneral forces the home source whatever the shared type is; otherwise the shared type
     * decides.
     */
    public static VideoLoader createForSource(boolean isGeneral) {
        if (isGeneral) {
            return new HomeVideoSource();
        }
        return create(VideoDataSource.instance.getSourceType());
    }

    public void restoreSource() {
        // Types 0, 7, 10, 12 (a gallery, handed over without videos) and 15 fetch again; the listed
        // list-based types reapply the handed-over videos at the saved index without a request. Any
        // other type does nothing.
        switch (loaderType) {
            case 0:
            case 7:
            case 10:
            case 12:
            case 15:
                load(UpdateVideoSourcePolicy.REPLACE);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 11:
            case 13:
            case 14:
            case 17:
            case 18:
            case 19:
            case 20:
                // A null handed-over list leaves the source list unchanged but still reaches the
                // listener, and useList true marks the list dirty.
                applyVideos(VideoDataSource.instance.getVideoList(),
                        currentIndex,
                        UpdateVideoSourcePolicy.REPLACE, true);
                break;
            default:
                break;
        }
    }

    public VideoSourceList getSourceList() {
        return sourceList;
    }

    public abstract void load(UpdateVideoSourcePolicy policy);

    public boolean isFeedType() {
        return loaderType == 2;
    }

    public boolean isCollectionType() {
        return loaderType == 11;
    }

    public boolean hasGallery() {
        return gallery != null;
    }

    /**
     * True when this is not the home source and no gallery was handed over.
     */
    public boolean needsFallback() {
        if (isPrimaryType()) {
            return false;
        }
        return gallery == null;
    }

    public boolean isWorkType() {
        return loaderType == 1;
    }

    public boolean isGalleryType() {
        return loaderType == 12;
    }

    public boolean isPrimaryType() {
        return loaderType == 0;
    }

    public boolean isTopicType() {
        return loaderType == 8;
    }

    public boolean isClubType() {
        switch (loaderType) {
            case 18:
            case 19:
            case 20:
                return true;
            default:
                return false;
        }
    }

    public boolean isEventType() {
        return loaderType == 3;
    }

    /**
     * CompositeDisposable.clear cancels the tracked requests but leaves the set usable, so the
     * loader can load again after release.
     */
    public void release() {
        if (disposables != null) {
            disposables.clear();
        }
        if (galleryLoader != null) {
            galleryLoader.dispose();
        }
    }

    /**
     * Re-sends the current list and index unchanged as a REPLACE.
     */
    public void reload() {
        commit(false);
    }

    public int getLoaderType() {
        return loaderType;
    }

    public void addGalleryListener(GalleryCallback callback) {
        galleryLoader.setFirstListener(callback);
    }

    /**
     * With force, the next video first overwrites the current slot and the change goes out as
     * RIGHT_NAV. Unlike applyVideos, this sends the whole list and checks neither notifyEnabled
     * nor a null listener.
     */
    public void commit(boolean force) {
        if (force) {
            sourceList.replaceWithNext();
        }
        listener.onVideosLoaded(sourceList.getVideos(), sourceList.getCurrentIndex(),
                force ? UpdateVideoSourcePolicy.RIGHT_NAV : UpdateVideoSourcePolicy.REPLACE,
                sourceList.isDirty());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    // Query for the nullable gallery
    public GalleryData getGallery() {
        // Only the gallery type returns the gallery, so hasGallery can be true while this returns
        // null.
        if (loaderType == 12 && gallery != null) {
            return gallery;
        }
        return null;
    }

    public abstract void applyEndState();

    /**
     * Needs galleryLoader, which GalleryLoader creates in its constructor; the same holds for the
     * other gallery forwards.
     */
    @Override
    public void onPositionChanged(int type, int current, int total) {
        galleryLoader.notifyVideos(type, current, total);
    }

    @Override
    public void onListenerAttached(GalleryCallback listener) {
        galleryLoader.setResetListener(listener);
    }

    @Override
    public void onDataLoaded(GalleryData galleryData, int currentPosition, boolean isCurrent, boolean videoReplacing) {
        galleryLoader.load(galleryData, currentPosition, isCurrent, videoReplacing);
    }

    @Override
    public void onChildAttached(int type, int from, GalleryCallback listener) {
        galleryLoader.registerListener(type, from, listener);
    }

    @Override
    public void onListStateChanged(VideoListState state) {
        // Type -1 reports a failure and type 0 does nothing. Any other type first turns
        // more-loading off when there is no next page. It then replaces the list at the state's
        // index when there is one; otherwise it replaces it without an index, which also resets
        // the current index to -1.
        int type = state.getType();
        if (type == -1) {
            listener.onFailed();
        } else if (type != 0) {
            if (!state.hasNextPage()) {
                listener.onMoreChanged(false);
            }
            if (state.hasIndex()) {
                applyVideos(state.getVideoItems(), state.getIndex(),
                        UpdateVideoSourcePolicy.REPLACE, state.hasNextPage());
            } else {
                applyVideos(state.getVideoItems(), NO_INDEX,
                        UpdateVideoSourcePolicy.REPLACE_WITHOUT_ASSIGN_INDEX, state.hasNextPage());
            }
        }
    }

    protected void applyVideos(List<VideoInfo> videos, int index, UpdateVideoSourcePolicy policy,
                               boolean useList) {
        // The source list is updated even with notifications off, so setNotifyEnabled(false)
        // silences the listener without freezing the data. The listener gets only the page passed
        // in, not the merged list.
        getSourceList().applyUpdate(videos, index, policy, useList);
        if (listener == null || !notifyEnabled) {
            return;
        }
        listener.onVideosLoaded(videos, index, policy, useList);
    }

    public void setNotifyEnabled(boolean enabled) {
        this.notifyEnabled = enabled;
    }
}
