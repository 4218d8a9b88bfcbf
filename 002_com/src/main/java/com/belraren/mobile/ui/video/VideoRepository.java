/*
 * Describes the server actions of the video player screen, mostly keyed by a video's recording id,
 * which VideoRepositoryImpl carries out over Retrofit.
 */
package com.belraren.mobile.ui.video;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.comment.CommentItem;
import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.model.rocket.RocketLaunchResult;
import com.belraren.mobile.model.task.TwentyEightTaskInfo;
import com.belraren.mobile.model.video.MentionInfo;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.widgets.mention.MentionSpan;

import io.reactivex.Single;
import io.reactivex.Observable;

import java.util.List;

/**
 * Video actions for the player screen. Void methods start their request themselves and report the
 * outcome through their own results. Methods returning Observable or Single leave subscribing to the caller.
 */
public interface VideoRepository {
    /**
     * VideoRepositoryImpl sends addLike and removeLike through the same likeVideo call, differing
     * only in favor_type.
     */
    void addLike(String recordingId);

    void removeFavor(String recordingId);

    void addFavor(String recordingId);

    void markNotTail(VideoInfo video);

    void markTail(VideoInfo video);

    Observable<GeneralResponse<UserInfo>> fetchUserInfo(String userId);

    void followUser(UserInfo userInfo);

    void removeLike(String recordingId);

    void rateVideo(String recordingId, int dislikeType);

    /**
     * VideoRepositoryImpl makes no request for an empty id or a negative tagId. It returns the
     * third argument unchanged inside a VideoPosition event.
     */
    void addTeacherTag(String recordingId, int tagId, int teachersCount);

    void editDescription(String recordingId, String description, List<MentionInfo> mentions);

    /**
     * VideoRepositoryImpl posts the id and reason on EventBus once the request succeeds. Nothing
     * is sent until the returned Single is subscribed.
     */
    Single<GeneralResponse<Object>> submitReport(String recordingId, String reportReason);

    Observable<GeneralResponse<CommentItem>> sendComment(String recordingId, String comment, List<MentionSpan> mentions);

    Single<GeneralResponse<RocketLaunchResult>> launchRocket(VideoInfo video);

    Observable<GeneralResponse<TwentyEightTaskInfo>> fetchTaskInfo();
}
