/*
 * Drives a side panel of the video player that lists one author's videos as thumbnails, with the
 * author's avatar and a follow button. The panel implements RightNavView and owns a VideoPresenter
 * fed by ProfileRemoteSource. User actions (reaching a list edge, selecting or clicking a
 * thumbnail, tapping follow) go to the presenter, which calls back into the show and set methods
 * to update the list, avatar and follow button. Thumbnail clicks reach VideoPlayerFragment only
 * while setNavState reports the panel open. The VideoLoader's type picks the analytics source
 * name.
 */
package com.belraren.mobile.ui.video;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.video.cover.VideoCoverInfo;
import com.belraren.mobile.ui.video.gallery.list.GalleryItemAnimator;
import com.belraren.mobile.ui.video.source2.GalleryLoader;
import com.belraren.mobile.ui.video.source2.HomeVideoSource;
import com.belraren.mobile.ui.video.source2.UserVideoSource;
import com.belraren.mobile.ui.video.source2.VideoLoader;
import com.belraren.mobile.ui.video.view.RightNavState;
import com.belraren.shortvideo.R;

import app.log.LogUtils;
import app.log.StringUtils;
import app.util.AppAnalytics;

import java.util.ArrayList;
import java.util.List;

class RightNavPanel implements RightNavView {
    private static final String TAG = "RightNavPanel";
    private VideoView actionHandler;
    private EdgeScrollListener pager;
    private RightNavAdapter adapter;
    private LinearLayoutManager layoutManager;
    private SimpleDraweeView avatarView;
    private RecyclerView profileRecycler;
    private TextView followButton;
    private View navView;
    private VideoPlayerFragment controller;
    private boolean isOpen;
    /**
     * Stays null when the loader is none of the three known source types, which turns off click
     * analytics.
     */
    private String sourceName = null;

    RightNavPanel(VideoPlayerFragment videoPlayerFragment, View view, VideoLoader videoLoader) {
        this.controller = videoPlayerFragment;
        ProfileRemoteSource profileSource = new ProfileRemoteSource();
        actionHandler = new VideoPresenter(this, profileSource);
        bindViews(view);
        updateSource(videoLoader);
    }

    private void applyPanelWidth(View view) {
        // The cast requires right_nav to sit directly in a ConstraintLayout. Whatever getScale
        // returns becomes the width in pixels.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = PlaybackScale.getInstance().getScale();
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void refreshList() {
        adapter.addLoadingPlaceholders();
    }

    @Override
    public void dismissRightNav() {
        // Only asks the presenter to load the initial videos and refresh the follow state; the
        // views change when it calls back.
        actionHandler.loadInitialVideos();
        actionHandler.refreshFollowState();
    }

    private void bindViews(View view) {
        navView = view.findViewById(R.id.right_nav);
        applyPanelWidth(navView);
        avatarView = navView.findViewById(R.id.img_right_nav_avatar);
        avatarView.setOnClickListener(v -> controller.openProfileGesture());
        profileRecycler = view.findViewById(R.id.rv_profile_right_nav);
        setupRecycler(profileRecycler);
        followButton = view.findViewById(R.id.tv_right_nav_follow);
        followButton.setOnClickListener(v -> actionHandler.toggleFollow());
    }

    private void reportNavClick(int itemPos) {
        // Logs only when updateSource recognised the loader; the index is the adapter position as
        // a string.
        if (!StringUtils.isEmpty(sourceName)) {
            Bundle bundle = new Bundle();
            bundle.putString("from", sourceName);
            bundle.putString("index", String.valueOf(itemPos));
            AppAnalytics.logEvent("player_right_nav_click", bundle);
        }
    }

    @Override
    public void setFavorState(boolean isFavor) {
        updateFollowButton(isFavor);
    }

    private void setupRecycler(RecyclerView recyclerView) {
        // The listener reports which edge was reached and the presenter loads in that direction;
        // updateLoadState later passes it the hasNext and hasPrev flags.
        pager = new EdgeScrollListener(direction -> actionHandler.loadVideos(direction));
        adapter = new RightNavAdapter(new RightNavAdapter.ThumbnailListener() {
            @Override
            public void onItemSelected(VideoCoverInfo videoCoverInfo) {
                // Only a non-empty recording id is stored as pending; a null cover or empty id
                // leaves the presenter's pending id unchanged.
                if (videoCoverInfo != null && !StringUtils.isEmpty(videoCoverInfo.getRecordingId())) {
                    actionHandler.setPendingVideoId(videoCoverInfo.getRecordingId());
                }
            }

            @Override
            public void onItemClicked(int itemPos) {
                // Clicks while the panel is not open are ignored, so neither the playback index
                // nor analytics changes.
                if (isOpen) {
                    controller.onIndexChanged(itemPos);
                    reportNavClick(itemPos);
                }
            }
        });
        layoutManager = new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setItemAnimator(new GalleryItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        // SpacingItemDecoration adds 4dp below each row except a trailing HiddenItemHolder.
        recyclerView.addItemDecoration(new SpacingItemDecoration());
        recyclerView.addOnScrollListener(pager);
        recyclerView.setAdapter(adapter);
    }

    private void centerItem(int itemPos) {
        // Uses the height of the first fully visible row as the height of the target row. Example:
        // a 1000px list with 200px rows gives offset 1000/2 - 200/2 = 400, so the target row's top
        // lands 400px down and the row is centred.
        int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        // With no fully visible row there is nothing to measure, so an error is logged and no
        // scroll happens.
        if (firstCompletelyVisibleItemPosition == RecyclerView.NO_POSITION) {
            LogUtils.logError("The first completely visible item is not exist.");
            return;
        }
        View firstVisibleItemView = layoutManager.findViewByPosition(firstCompletelyVisibleItemPosition);
        if (firstVisibleItemView == null) {
            LogUtils.logError("First visible item view is null");
            return;
        }
        int offset = profileRecycler.getHeight() / 2 - firstVisibleItemView.getHeight() / 2;
        layoutManager.scrollToPositionWithOffset(itemPos, offset);
    }

    @Override
    public void hideLoading() {
        // Marks a load as pending in the presenter, then clears its subscriptions; no view of the
        // panel is changed here.
        actionHandler.markPendingLoad();
        actionHandler.clearSubscriptions();
    }

    @Override
    public void scrollToPosition(int position) {
        // Does nothing until setupRecycler has created the adapter and the recycler is bound.
        if (profileRecycler != null && adapter != null) {
            adapter.selectItem(position);
            profileRecycler.scrollToPosition(position);
        }
    }

    private void updateFollowButton(boolean follow) {
        // true selects the focused text, colour and background; false selects the unfocused set.
        int textId = follow ? R.string.profile_other_focus : R.string.profile_other_unfocus;
        int textColorId = follow ? R.color.focused_color : R.color.color_common_bg;
        int backgroundId = follow ? R.drawable.shape_focus_normal : R.drawable.shape_unfocus_normal;
        followButton.setText(followButton.getResources().getString(textId));
        followButton.setTextColor(ContextCompat.getColor(followButton.getContext(), textColorId));
        followButton.setBackground(ContextCompat.getDrawable(followButton.getContext(), backgroundId));
    }

    @Override
    public void showVideoList(List<VideoInfo> videos, int pendingIndex, int refreshMode) {
        // refreshMode is not used here; the whole list goes to the player fragment tagged with the
        // RIGHT_NAV update policy.
        controller.onVideosLoaded(videos, pendingIndex, UpdateVideoSourcePolicy.RIGHT_NAV, false);
    }

    @Override
    public void showVideoListPage(List<VideoInfo> videos, int pendingIndex, int refreshMode, boolean hasNext, boolean hasPrev) {
        // Load state is updated before the items change. Mode 0 replaces the list and centres the
        // pending row. Modes -1 and 1 add a page and select the pending row without centring, and
        // any other mode changes nothing. Example: mode -1 with pendingIndex 3 prepends the page
        // and selects row 3.
        updateLoadState(refreshMode, hasNext, hasPrev);
        List<VideoCoverInfo> covers = toItems(videos);
        // 0 replaces the items; -1 and 1 add a page of items
        switch (refreshMode) {
            case 0:
                adapter.setItems(covers);
                // -1 means no pending row, so the selection and scroll position stay as the
                // adapter leaves them.
                if (pendingIndex != -1) {
                    adapter.selectItem(pendingIndex);
                    centerItem(pendingIndex);
                }
                break;
            case -1:
            case 1:
                // -1 sets toBegin so the page goes in front of the current items; 1 puts it after
                // them.
                boolean toBegin = refreshMode == -1;
                adapter.addItems(covers, toBegin);
                if (pendingIndex != -1) {
                    adapter.selectItem(pendingIndex);
                }
                break;
        }
    }

    private List<VideoCoverInfo> toItems(List<VideoInfo> list) {
        // Null or empty input gives an empty list. Null elements are skipped, so output indexes
        // shift when the input holds any nulls.
        if (StringUtils.isEmpty(list)) {
            return new ArrayList<>();
        }
        List<VideoCoverInfo> output = new ArrayList<>();
        for (VideoInfo video : list) {
            if (video != null) {
                VideoCoverInfo item = new VideoCoverInfo();
                item.bindVideoInfo(video);
                output.add(item);
            }
        }
        return output;
    }

    private void updateLoadState(int refreshMode, boolean hasNext, boolean hasPrev) {
        // Mode 0 sets both directions. Mode 1 touches only FORWARD, with hasPrev, and mode -1 only
        // BACKWARD, with hasNext. Each direction touched is also passed setEnabled(false).
        switch (refreshMode) {
            case 0:
                pager.setTriggered(SlideDirection.BACKWARD, hasNext);
                pager.setEnabled(SlideDirection.BACKWARD, false);
                pager.setTriggered(SlideDirection.FORWARD, hasPrev);
                pager.setEnabled(SlideDirection.FORWARD, false);
                break;
            case 1:
                pager.setTriggered(SlideDirection.FORWARD, hasPrev);
                pager.setEnabled(SlideDirection.FORWARD, false);
                break;
            case -1:
                pager.setTriggered(SlideDirection.BACKWARD, hasNext);
                pager.setEnabled(SlideDirection.BACKWARD, false);
                break;
        }
    }

    @Override
    public void showAuthorAvatar(String avatarUrl) {
        ImageLoaderHelper.getLoader().displayImage(avatarUrl, avatarView);
        // Resets the edge listener each time an avatar is shown.
        pager.reset();
    }

    @Override
    public void showEmptyState() {

    }

    @Override
    public void showNetworkError() {

    }

    @Override
    public void setNavState(RightNavState navState) {
        // Any state other than OPEN counts as closed, which blocks thumbnail clicks.
        isOpen = navState == RightNavState.OPEN;
    }

    @Override
    public void showVideo(VideoInfo videoInfo) {
        actionHandler.selectVideo(videoInfo);
    }

    @Override
    public void showLoading() {
        actionHandler.loadInitialVideos();
    }

    @Override
    public void setPanelOffset(int offset) {
        // Moves the panel left by offset pixels; 0 puts it back where it was laid out.
        navView.setTranslationX(-offset);
    }

    @Override
    public void setFollowButtonVisible(boolean visible) {
        if (visible) {
            // Visibility is set only when it would change; hiding uses GONE, so the button also
            // gives up its layout space.
            if (followButton.getVisibility() != View.VISIBLE) {
                followButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (followButton.getVisibility() == View.VISIBLE) {
                followButton.setVisibility(View.GONE);
            }
        }
    }

    private void updateSource(VideoLoader loader) {
        // Checked in this order; a loader of none of these types leaves sourceName as it was, null
        // from construction.
        if (loader instanceof HomeVideoSource) {
            sourceName = "home";
        } else if (loader instanceof GalleryLoader) {
            sourceName = "discovery";
        } else if (loader instanceof UserVideoSource) {
            sourceName = "userinfo";
        }
    }
}
