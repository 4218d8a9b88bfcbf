/*
 * Callbacks a wall item raises for a video: follow toggled at an adapter position, comment
 * reported, share, and opening comments.
 */
package com.belraren.mobile.ui.wall.callback;

import com.belraren.mobile.model.comment.WallItemCommentActionInfo;
import com.belraren.mobile.model.video.VideoInfo;

public interface VideoActionListener {
    void onVideoFollowChanged(String videoId, boolean isFollow, int position);

    void onCommentReport(WallItemCommentActionInfo wallVideoInfo);

    void onVideoShare(VideoInfo videoInfo);

    void onVideoComment(VideoInfo videoInfo);
}
