package com.belraren.mobile.ui.video;

import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.model.video.MentionInfo;
import com.belraren.mobile.model.video.VideoInfo;

import java.util.List;

/**
 * What the video pages ask of the player page: the requests that go to the server (like, favour,
 * follow, dislike, delete, tail, teacher tag, description) and the guides it shows.
 */
public interface VideoInteractionListener {
    /** like true adds a like, false a favourite. */
    void onFlagChanged(String recordingId, boolean like);

    /** collect true removes a like, false a favourite. */
    void onFlagRemoved(String videoId, boolean collect);

    void onTagAction(String recordingId, int dislikeType);

    void onVideoAction(VideoInfo videoInfo, int type);

    void onFollowUser(UserInfo userInfo);

    void onPostWithMentions(String recordingId, String title, List<MentionInfo> mentions);

    void showRocketGuide(String avatarUrl);

    void onDeleteConfirmed(String recordingId, String reason);

    void onRangeChanged(String recordingId, int start, int end);

    void onRewardGuideRequested();

    /** Puts the video into its topic's tail. */
    void onVideoRemoved(VideoInfo videoInfo);

    /** Takes the video out of its topic's tail. */
    void onCommentRemoved(VideoInfo videoInfo);
}
