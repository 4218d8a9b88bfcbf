package com.belraren.mobile.ui.video.base;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.belraren.library.image.ImageOptions;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.video.UpdateVideoSourcePolicy;
import com.belraren.mobile.ui.video.player.VideoPlayerManager;
import com.belraren.mobile.ui.video.view.VideoItemView;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The pager adapter of the vertical video pages. Each page is a VideoItemView with a view holder;
 * pages are recycled. The adapter knows the current page (currentView) and the one played before
 * it (previousView), shows the pause mark and the cover, and passes page gestures to its
 * ItemListener (the page presenter).
 */
public abstract class VideoPageAdapter extends PagerAdapter implements VideoItemView.ItemGestureListener {

    /** The views every page has; subclasses add their own. */
    public static class BaseViewHolder {
        public int position = -1;
        /** 0 until the page's video renders, then 1. */
        public int state;
        public View backgroundView;
        public com.facebook.drawee.view.SimpleDraweeView coverImage;
        public View pauseView;
    }

    /** What the adapter reports to the page presenter. */
    public interface ItemListener {
        void onItemShown(VideoInfo videoInfo, VideoItemView itemView, int position);

        void onViewDragged(View v, float downX, float downY);

        void onVideoChanged(int position, VideoInfo item);
    }

    protected Context context;
    protected CompositeDisposable lifecycle;
    protected List<VideoInfo> videos = new ArrayList<>();
    protected VideoItemView currentView;
    protected VideoItemView previousView;
    protected boolean autoPlay = true;
    protected int selectedIndex = -1;
    protected int keptIndex = -1;
    protected int rightNavIndex = -1;
    protected int pageType;
    protected String cacheKey;
    protected UpdateVideoSourcePolicy sourcePolicy = UpdateVideoSourcePolicy.REPLACE;
    protected ImageOptions imageOptions;
    protected ItemListener itemListener;
    protected boolean active = true;
    protected boolean playbackEnabled = true;
    protected boolean refreshing;
    /** The index whose video was last started; -1 when none. */
    protected int playedIndex = -1;
    private final LinkedList<VideoItemView> recycledViews = new LinkedList<>();
    /** The video whose rendering took the current page's cover away; null when none. */
    private VideoInfo renderedVideo;

    public VideoPageAdapter(BaseViewParams params) {
        this.context = params.getContext();
        this.pageType = params.getRequestId();
        this.cacheKey = params.getIdentifier();
        this.lifecycle = params.getDisposables();
    }

    protected abstract VideoItemView createVideoView();

    @NonNull
    protected abstract BaseViewHolder createViewHolder();

    protected abstract void initHolder(VideoItemView videoItemView, BaseViewHolder holder);

    protected abstract void bindItem(BaseViewHolder holder, VideoInfo video, int position);

    public abstract void releaseResources();

    public void setItemListener(ItemListener listener) {
        this.itemListener = listener;
    }

    public void setVideos(List<VideoInfo> list, UpdateVideoSourcePolicy policy) {
        sourcePolicy = policy;
        if (policy != UpdateVideoSourcePolicy.APPEND) {
            playedIndex = -1;
        }
        if (policy == UpdateVideoSourcePolicy.APPEND && list != null) {
            // a copy: the list shown may be one the source or the opening screen keeps, the batch in it
            List<VideoInfo> all = new ArrayList<>(videos);
            for (VideoInfo video : list) {
                if (!all.contains(video) && !hasRecording(all, video.recording_id)) {
                    all.add(video);
                }
            }
            videos = all;
        } else {
            // a copy: the source empties its list in place when the next player starts
            videos = list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
        notifyDataSetChanged();
    }

    /** Whether the list holds a video with this recording id (VideoInfo has no equals). */
    private static boolean hasRecording(List<VideoInfo> list, String recordingId) {
        for (VideoInfo video : list) {
            if (video != null && recordingId != null && recordingId.equals(video.recording_id)) {
                return true;
            }
        }
        return false;
    }

    /** Takes every video with this recording id out of the list. */
    public void removeVideo(String recordingId) {
        if (videos == null || recordingId == null) {
            return;
        }
        for (int i = videos.size() - 1; i >= 0; i--) {
            if (videos.get(i) != null && recordingId.equals(videos.get(i).recording_id)) {
                videos.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    public List<VideoInfo> getVideos() {
        return videos;
    }

    public VideoInfo getVideo(int position) {
        if (videos == null || position < 0 || position >= videos.size()) {
            return null;
        }
        return videos.get(position);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        if (object instanceof VideoItemView && object != currentView) {
            if (currentView != null) {
                previousView = currentView;
            }
            currentView = (VideoItemView) object;
        }
    }

    /** Selects the page of this video; it plays on playCurrent. */
    public void setCurrentVideo(VideoInfo video) {
        if (videos != null && video != null) {
            selectedIndex = videos.indexOf(video);
        }
    }

    /** Starts the selected page's video once; the page must be laid out. */
    public void playCurrent() {
        if (selectedIndex < 0 || selectedIndex == playedIndex) {
            return;
        }
        try {
            showVideoAt(selectedIndex);
            playedIndex = selectedIndex;
        } catch (VideoViewHolderException e) {
            // not laid out yet: played when the pager settles
        }
    }

    public boolean isPlayed(int index) {
        return index >= 0 && index == playedIndex;
    }

    public VideoItemView getCurrentView() {
        return currentView;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setRightNavIndex(int index) {
        rightNavIndex = index;
    }

    @Override
    public int getCount() {
        return videos == null ? 0 : videos.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // positions are kept in the holder and the tag, so every page is rebuilt on a change
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        VideoItemView itemView;
        BaseViewHolder holder;
        if (recycledViews.isEmpty()) {
            itemView = createVideoView();
            holder = createViewHolder();
            initHolder(itemView, holder);
            itemView.setViewHolder(holder);
        } else {
            itemView = recycledViews.removeFirst();
            itemView.reset();
            holder = itemView.getViewHolder();
        }
        itemView.setItemGestureListener(this);
        holder.position = position;
        boolean rendered = renderedVideo != null && getVideo(position) == renderedVideo;
        holder.state = rendered ? 1 : 0;
        if (holder.backgroundView != null) {
            holder.backgroundView.setVisibility(rendered ? View.GONE : View.VISIBLE);
        }
        if (holder.pauseView != null) {
            holder.pauseView.setVisibility(View.GONE);
        }
        bindItem(holder, getVideo(position), position);
        // neighbours are found again through findViewWithTag(position)
        itemView.setTag(position);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        if (object == currentView) {
            currentView = null;
        }
        if (object == previousView) {
            previousView = null;
        }
        if (object instanceof VideoItemView) {
            recycledViews.add((VideoItemView) object);
        }
    }

    /**
     * Makes the page at index the current one and asks for its video to be played. Throws when
     * the page is missing or bound to another position.
     */
    public void showVideoAt(int index) throws VideoViewHolderException {
        VideoItemView view = currentView;
        if (view == null || view.getViewHolder() == null || view.getViewHolder().position != index) {
            view = null;
        }
        VideoViewHolderChecks.checkViewNotNull(view);
        VideoViewHolderChecks.checkPositionConsistent(view.getViewHolder().position, index);
        selectedIndex = index;
        BaseViewHolder holder = view.getViewHolder();
        if (holder.pauseView != null) {
            holder.pauseView.setVisibility(View.GONE);
        }
        if (itemListener != null && playbackEnabled) {
            itemListener.onItemShown(getVideo(index), view, index);
        }
    }

    /** Puts the page played before back to its cover. */
    public void stopPrevious() throws VideoViewHolderException {
        VideoViewHolderChecks.checkViewNotNull(previousView);
        showCover(previousView);
        BaseViewHolder holder = previousView.getViewHolder();
        if (holder.pauseView != null) {
            holder.pauseView.setVisibility(View.GONE);
        }
    }

    /** Shows the cover of view's page (if view is given): no video renders under a cover. */
    public void showCover(VideoItemView view) {
        renderedVideo = null;
        BaseViewHolder holder = view == null ? null : view.getViewHolder();
        if (holder != null) {
            holder.state = 0;
            if (holder.backgroundView != null) {
                holder.backgroundView.setVisibility(View.VISIBLE);
            }
        }
    }

    /** The current page's video started rendering: its cover is taken away. */
    public void markRendered() {
        if (currentView == null || currentView.getViewHolder() == null) {
            return;
        }
        currentView.getViewHolder().state = 1;
        renderedVideo = getVideo(currentView.getViewHolder().position);
        hideBackground(1);
    }

    /** The current video played to its end once more. */
    public void incrementPlayCount() {
    }

    /** Index 1 reveals the rendering video under the current page's cover. */
    public void hideBackground(int index) {
        if (currentView == null || currentView.getViewHolder() == null) {
            return;
        }
        BaseViewHolder holder = currentView.getViewHolder();
        if (index == 1 && holder.backgroundView != null) {
            holder.backgroundView.setVisibility(View.GONE);
        }
    }

    /** Pauses the player; the pause mark shows on the current page, if one is shown yet. */
    public void pause() throws VideoViewHolderException {
        VideoPlayerManager.getInstance().pausePlayback();
        BaseViewHolder holder = currentView == null ? null : currentView.getViewHolder();
        if (holder != null && holder.pauseView != null) {
            holder.pauseView.setVisibility(View.VISIBLE);
        }
    }

    public void resume() {
        if (!playbackEnabled) {
            return;
        }
        VideoPlayerManager.getInstance().startPlayer();
        if (currentView != null && currentView.getViewHolder() != null
                && currentView.getViewHolder().pauseView != null) {
            currentView.getViewHolder().pauseView.setVisibility(View.GONE);
        }
    }

    /** Drops the current and previous pages and stops the player's page state. */
    public void reset() {
        showCover(currentView);
        previousView = null;
        selectedIndex = -1;
        playedIndex = -1;
    }

    public void attachItemView(VideoItemView itemView) {
        if (itemView != null) {
            currentView = itemView;
        }
    }

    public void setAutoPlay2(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setPlaybackEnabled(boolean enabled) {
        this.playbackEnabled = enabled;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /** Whether the adapter keeps this touch for a page view; none by default. */
    public boolean handleTouch(MotionEvent event) {
        return false;
    }

    /** A tap pauses a playing video and resumes a paused one. */
    @Override
    public void onItemClick() {
        if (currentView == null || !active) {
            return;
        }
        if (VideoPlayerManager.getInstance().isPlaying()) {
            try {
                pause();
            } catch (VideoViewHolderException e) {
                e.printStackTrace();
            }
        } else {
            resume();
        }
    }

    @Override
    public void onItemTap(View view, float x, float y) {
        if (itemListener != null) {
            itemListener.onViewDragged(view, x, y);
        }
    }

    @Override
    public void onItemLongPress() {
        if (itemListener == null || currentView == null || currentView.getViewHolder() == null) {
            return;
        }
        int position = currentView.getViewHolder().position;
        VideoInfo info = getVideo(position);
        if (info != null) {
            itemListener.onVideoChanged(position, info);
        }
    }
}
