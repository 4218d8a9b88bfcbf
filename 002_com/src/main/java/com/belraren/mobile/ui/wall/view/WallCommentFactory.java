/*
 * Builds the comment fragment that fits a wall item's comment action. Video info yields a
 * CommentFragment filled from the video's fields, and announcement info yields a
 * ClubAnnouncementCommentFragment keyed by club and story id. Both receive the same close and
 * select listeners. Callers must handle null, which is returned for a missing video or payload and
 * for any other action type.
 */
package com.belraren.mobile.ui.wall.view;

import com.belraren.mobile.model.comment.AnnouncementWallItemCommentActionInfo;
import com.belraren.mobile.model.comment.AnnouncementWallItemCommentPayload;
import com.belraren.mobile.model.comment.VideoWallItemCommentActionInfo;
import com.belraren.mobile.model.comment.WallItemCommentActionInfo;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.comment.ClubAnnouncementCommentFragment;
import com.belraren.mobile.ui.comment.CommentFragment;

public class WallCommentFactory {

    public static CommentFragment createCommentFragment(WallItemCommentActionInfo commentActionInfo,
                                                        CommentFragment.CloseListener closeListener,
                                                        CommentFragment.CommentSelectListener commentSelectListener) {
        if (commentActionInfo instanceof VideoWallItemCommentActionInfo) {
            VideoInfo videoInfo = ((VideoWallItemCommentActionInfo)commentActionInfo).getVideoInfo();
            // Without a video there is nothing to show comments for, so no fragment is built.
            if (videoInfo == null) {
                return null;
            }

            CommentFragment commentFragment = new CommentFragment();
            commentFragment.setCloseListener(closeListener);
            commentFragment.setSelectListener(commentSelectListener);
            commentFragment.setVideoInfo(videoInfo);
            commentFragment.setRecordingId(videoInfo.recording_id);
            commentFragment.setPageSource(videoInfo.small_static_cover_url);
            commentFragment.setSourceId(videoInfo.user_id);
            commentFragment.setRocketCount(videoInfo.rocket);
            // A video with no club gets a null club id instead of throwing.
            commentFragment.setClubId(videoInfo.club == null ? null : videoInfo.club.club_id);

            return commentFragment;
        } else if (commentActionInfo instanceof AnnouncementWallItemCommentActionInfo) {
            AnnouncementWallItemCommentPayload payload = ((AnnouncementWallItemCommentActionInfo)commentActionInfo).getPayload();
            if (payload == null) {
                return null;
            }

            // The club and story ids go in through newInstance and again through setIds. The
            // payload's user id becomes the source id.
            ClubAnnouncementCommentFragment commentFragment = ClubAnnouncementCommentFragment.newInstance(payload.getClubId(), payload.getStoryId());
            commentFragment.setCloseListener(closeListener);
            commentFragment.setSelectListener(commentSelectListener);
            commentFragment.setIds(payload.getClubId(), payload.getStoryId());
            commentFragment.setSourceId(payload.getUserId());
            commentFragment.setClubId(payload.getClubId());

            return commentFragment;
        }

        // Reached for action types that neither branch handles.
        return null;
    }
}
