package com.belraren.mobile.ui.video.base;

import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.model.video.VideoListState;
import com.belraren.mobile.ui.video.UpdateVideoSourcePolicy;
import com.belraren.mobile.ui.video.view.PullToRefreshLayout;
import com.belraren.mobile.ui.video.view.VerticalViewPager;
import com.belraren.mobile.ui.video.view.VideoItemView;
import com.belraren.mobile.ui.video.view.VideoPageListener;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

/**
 * The presenter of a video page (not an Android fragment): it owns the vertical pager's adapter,
 * follows page changes, starts the video of the page on screen through the host, and passes the
 * host's lifecycle (pause, resume, render, completion) to the adapter.
 */
public abstract class BaseVideoPageFragment implements ViewPager.OnPageChangeListener,
        VerticalViewPager.PagerListener, VideoPageAdapter.ItemListener {

    private final BaseVideoFragment host;
    /** The host page, which also listens to the pages. */
    protected final BaseVideoFragment listener;
    /** Told of the page shown and the video to play; the host unless set. */
    private VideoPageListener pageListener;
    public final VerticalViewPager viewPager;
    protected final PullToRefreshLayout refreshLayout;
    protected final FragmentManager fragmentManager;
    protected final CompositeDisposable lifecycle;
    private VideoPageAdapter adapter;
    protected int currentIndex;
    protected int previousIndex;

    public BaseVideoPageFragment(BaseVideoFragment host, VerticalViewPager viewPager,
            PullToRefreshLayout refreshLayout, CompositeDisposable lifecycle) {
        this.host = host;
        this.listener = host;
        this.pageListener = host;
        this.viewPager = viewPager;
        this.refreshLayout = refreshLayout;
        this.lifecycle = lifecycle;
        this.fragmentManager = host.requireActivity().getSupportFragmentManager();
        adapter = createAdapter(viewPager, lifecycle);
        adapter.setItemListener(this);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        viewPager.setPagerListener(this);
        if (refreshLayout != null) {
            refreshLayout.setVerticalViewPager(viewPager);
        }
    }

    public void setPageListener(VideoPageListener listener) {
        this.pageListener = listener;
    }

    protected abstract VideoPageAdapter createAdapter(VerticalViewPager viewPager, CompositeDisposable lifecycle);

    public abstract void onListStateChanged(VideoListState state);

    protected VideoPageAdapter getAdapter() {
        return adapter;
    }

    protected BaseVideoFragment getHost() {
        return host;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public VideoInfo getCurrentVideo() {
        return adapter == null ? null : adapter.getVideo(currentIndex);
    }

    /** Gives the list to the adapter and shows the page at checkpointIndex. */
    public void setVideoList(List<VideoInfo> videos, int checkpointIndex, UpdateVideoSourcePolicy policy, boolean latter) {
        if (refreshLayout != null) {
            refreshLayout.finishLoadMore();
        }
        if (videos.isEmpty() && adapter.getCount() > 0) {
            // nothing new: the videos shown stay, as the source's list keeps them (VideoSourceList.applyUpdate)
            pageListener.onStop3();
            return;
        }
        adapter.setVideos(videos, policy);
        // the list has come: the host's loading ends
        pageListener.onStop3();
        if (policy == UpdateVideoSourcePolicy.APPEND) {
            return;
        }
        int index = Math.max(0, Math.min(checkpointIndex, adapter.getCount() - 1));
        previousIndex = currentIndex;
        currentIndex = index;
        viewPager.setCurrentItem(index, false);
        viewPager.post(this::onPageChanged);
    }

    /** Binds the pages laid out again, for the user signed in since (a reload with nothing new leaves them). */
    public void bindPagesAgain() {
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View page = viewPager.getChildAt(i);
            if (page instanceof VideoItemView && ((VideoItemView) page).getViewHolder() != null) {
                VideoPageAdapter.BaseViewHolder holder = ((VideoItemView) page).getViewHolder();
                adapter.bindItem(holder, adapter.getVideo(holder.position), holder.position);
            }
        }
    }

    public void setCurrentIndex(int index, boolean smoothScroll) {
        viewPager.setCurrentItem(index, smoothScroll);
    }

    public void scrollToNext() {
        if (currentIndex + 1 < adapter.getCount()) {
            viewPager.setCurrentItem(currentIndex + 1, true);
        }
    }

    /** Takes the current video out of the list and shows the one that follows. */
    public void removeCurrentVideo() {
        List<VideoInfo> videos = adapter.getVideos();
        if (videos == null || currentIndex < 0 || currentIndex >= videos.size()) {
            return;
        }
        videos.remove(currentIndex);
        adapter.reset();
        adapter.notifyDataSetChanged();
        if (currentIndex >= videos.size()) {
            currentIndex = Math.max(0, videos.size() - 1);
        }
        viewPager.setCurrentItem(currentIndex, false);
        viewPager.post(this::onPageChanged);
    }

    /** A song's collected state changed: the pages show the song's name only, which stays as it is. */
    public void updateMusicCollected(String musicId, boolean collected) {
    }

    /** Puts a video right after the current one. */
    public void insertVideo(VideoInfo video) {
        List<VideoInfo> videos = adapter.getVideos();
        videos.add(Math.min(currentIndex + 1, videos.size()), video);
        adapter.notifyDataSetChanged();
    }

    /** The ad banner of the current page keeps its touches. */
    public boolean handleTouch(MotionEvent event) {
        return adapter != null && adapter.handleTouch(event);
    }

    @Override
    public boolean onInterceptTouch(MotionEvent event) {
        return handleTouch(event);
    }

    public void onPaused() {
        try {
            adapter.pause();
        } catch (VideoViewHolderException e) {
            e.printStackTrace();
        }
    }

    public void onResumed() {
        if (getCurrentVideo() != null && adapter.isPlayed(currentIndex)) {
            adapter.resume();
        }
    }

    /** The page selected by the host is shown again (it came back into view). */
    public void onPageSelected() {
        if (!adapter.isPlayed(currentIndex) && adapter.selectedIndex != currentIndex) {
            onPageChanged();
        }
    }

    public void hideCover() {
        adapter.releaseResources();
    }

    /** Shows the current page's cover while a new video loads. */
    public void showLoading() {
        adapter.showCover(adapter.getCurrentView());
    }

    public void reset() {
        adapter.reset();
    }

    public void onReset() {
        reset();
    }

    /** The host's first frame of the current video rendered. */
    public void markCurrentWatched() {
        adapter.markRendered();
    }

    /** The current video played to its end (it starts again). */
    public void onPlayStarted() {
        adapter.incrementPlayCount();
    }

    public void clearAdapter() {
        adapter.releaseResources();
        adapter.reset();
    }

    public void setRefreshing(boolean refreshing) {
        adapter.setRefreshing(refreshing);
    }

    public void setLoading(boolean loading) {
        adapter.setActive(loading);
    }

    public void onRetry() {
    }

    protected void onScrollDragging() {
    }

    protected void onScrollIdle() {
    }

    /** The pager settled on a page other than the one last played: stop that one, play this. */
    protected void onPageChanged() {
        if (adapter.getCount() == 0) {
            return;
        }
        if (adapter.previousView != null && adapter.previousView != adapter.currentView) {
            try {
                adapter.stopPrevious();
            } catch (VideoViewHolderException e) {
                e.printStackTrace();
            }
        }
        VideoInfo video = getCurrentVideo();
        adapter.selectedIndex = currentIndex;
        pageListener.onResume3();
        pageListener.onVideoSelected(currentIndex, video);
        adapter.playCurrent();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        previousIndex = currentIndex;
        currentIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            onScrollDragging();
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            onScrollIdle();
            if (!adapter.isPlayed(currentIndex)) {
                // the pager makes the settled page its primary item right after this call
                viewPager.post(this::onPageChanged);
            }
        }
    }

    @Override
    public void onItemShown(VideoInfo videoInfo, VideoItemView itemView, int position) {
        if (videoInfo != null) {
            pageListener.onItemClick(videoInfo, itemView, position);
        }
    }

    @Override
    public void onViewDragged(View v, float downX, float downY) {
    }

    @Override
    public void onVideoChanged(int position, VideoInfo item) {
    }
}
