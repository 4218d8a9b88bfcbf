/*
 * Declares what a right-side video navigation panel can be told to display, from paged video lists
 * and a single video to scrolling, loading, empty and network-error states.
 */
package com.belraren.mobile.ui.video;

import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.video.view.RightNavState;

import java.util.List;

public interface RightNavView {
    /**
     * -1 stands for no position, the same value RightNavAdapter uses for no selection.
     */
    int NO_POSITION = -1;
    void setFavorState(boolean isFavored);

    void refreshList();

    void showVideoListPage(List<VideoInfo> items, int nextPage, int currentPage, boolean isAround, boolean isLoadMore);

    void showVideoList(List<VideoInfo> items, int position, int pager);

    void showVideo(VideoInfo info);

    /**
     * Moves the panel left by offset pixels; 0 puts it back where it was laid out.
     */
    void setPanelOffset(int offset);

    void scrollToPosition(int position);

    void dismissRightNav();

    void showLoading();

    void hideLoading();

    void setFollowButtonVisible(boolean visible);

    void setNavState(RightNavState state);

    void showEmptyState();

    void showAuthorAvatar(String avatarUrl);

    void showNetworkError();
}
