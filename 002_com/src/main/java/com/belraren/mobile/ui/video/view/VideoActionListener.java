/*
 * Callbacks that the video views raise to their owner: paging, retry, dismiss and search requests,
 * loading and refreshing flags, and actions on videos, users, reports and comments, which the
 * implementer carries out.
 */
package com.belraren.mobile.ui.video.view;

import androidx.annotation.NonNull;

import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.model.record.TOPInfo;
import com.belraren.mobile.model.video.MentionInfo;
import com.belraren.mobile.model.video.VideoInfo;

import java.util.List;

public interface VideoActionListener {

    void onLoadMore();

    void onRetry();

    void onDismiss();

    void setLoading(boolean loading);

    void setRefreshing(boolean refreshing);

    void onSearchKeyword(String keyword);

    /**
     * pos is the item's position, passed along with the video it refers to.
     */
    void onVideoLike(VideoInfo videoInfo, int pos);

    void onVideoItemChanged(VideoInfo videoInfo, int pos);

    /**
     * Only videoInfo is marked non-null; shareTarget has no annotation.
     */
    void onVideoShare(@NonNull VideoInfo videoInfo, String shareTarget);

    void onFollowUser(UserInfo userInfo);

    void onSetTop(long videoId, TOPInfo topInfo);

    void onDeleteItem(long id);

    void onBlockUser(long memberId);

    void onReport(String recordId);

    void onDownloadVideo(VideoInfo videoInfo);

    void onCollectVideo(VideoInfo videoInfo);

    /**
     * memberId is a String here, while onUnfollowUser and onBlockUser take a long.
     */
    void onFollowStateChanged(String memberId, boolean isFollow);

    void onUnfollowUser(long memberId);

    /**
     * mentionMembers carries the users mentioned in the comment text.
     */
    void onPublishComment(String recordId, String text, List<MentionInfo> mentionMembers);

    void onCommentLiked(String commentId, boolean like);
}
