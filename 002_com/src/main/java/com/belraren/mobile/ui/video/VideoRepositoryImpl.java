/*
 * Carries out VideoRepository with Retrofit services created per request from RetrofitClient, each
 * moved onto its schedulers by SchedulerTransformers. Void methods subscribe themselves and add
 * their Disposable to the shared CompositeDisposable. They report outcomes by posting EventBus
 * events such as OptionItem, BoolHolder, TextFlag, VideoTitleEditEvent, VideoPosition and
 * KeyValuePair, and by updating FollowManager, FollowCache or StaticFollowCache. Methods that
 * return a stream only assemble it, so nothing is sent until the caller subscribes. Disposing the
 * container cancels every request it still holds.
 */
package com.belraren.mobile.ui.video;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.comment.CommentItem;
import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.model.rocket.RocketLaunchResult;
import com.belraren.mobile.model.task.TwentyEightTaskInfo;
import com.belraren.mobile.model.video.MentionInfo;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.comment.CommentRequestBuilder;
import com.belraren.mobile.ui.comment.api.CommentApi;
import com.belraren.mobile.ui.follow.FollowApi;
import com.belraren.mobile.ui.follow.FollowCache;
import com.belraren.mobile.ui.follow.FollowManager;
import com.belraren.mobile.ui.follow.StaticFollowCache;
import com.belraren.mobile.ui.internal.VideoRewardService;
import com.belraren.mobile.ui.personal.PersonalApi;
import com.belraren.mobile.ui.personal.data.TextFlag;
import com.belraren.mobile.ui.rocket.RocketApi;
import com.belraren.mobile.ui.task.TaskApi;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.mention.MentionSpan;
import com.belraren.mobile.widgets.mention.MentionUtils;
import com.belraren.shortvideo.R;

import app.util.AnalyticsEvents;
import app.util.AppAnalytics;
import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;
import app.net.observer.SingleGeneralObserver;
import app.network.download.SchedulerTransformers;
import app.log.StringUtils;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class VideoRepositoryImpl implements VideoRepository {
    /**
     * Supplied by the caller. Each request started here adds its Disposable, so disposing or
     * clearing the container cancels whatever is still in flight.
     */
    private CompositeDisposable disposables;

    public VideoRepositoryImpl(CompositeDisposable disposables) {
        this.disposables = disposables;
    }

    @Override
    public void addLike(String recordingId) {
        JSONObject params = new JSONObject();
        // Like and removeLike share the likeVideo call: favor_type 1 adds the like, 0 the favourite.
        params.put("favor_type", 1);
        RetrofitClient.getRetrofit().create(VideoApi.class)
                .likeVideo(recordingId, params)
                .compose(SchedulerTransformers.observableSchedulers())
                .subscribe(new SingleGeneralObserver<Object>() {
                    @Override
                    public void handleValue(Object o) {
                        // Both outcomes reset FollowManager's flag for this id to false, so that
                        // flag does not reflect whether the call worked.
                        FollowManager.getInstance().setFollowed(recordingId, false);
                        // The third OptionItem argument is true on success and false on error.
                        // addFavor keeps that meaning but flips the second argument.
                        EventBus.getDefault().post(new OptionItem(recordingId, true, true));
                    }

                    @Override
                    public void onError(Throwable e) {
                        FollowManager.getInstance().setFollowed(recordingId, false);
                        EventBus.getDefault().post(new OptionItem(recordingId, false, false));
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        disposables.add(d);
                    }
                });

    }

    /**
     * Sends favor_type 0 through unlikeVideo. On success the cache and the posted BoolHolder say
     * false. On error both say true, so listeners see the favourite still in place.
     */
    @Override
    public void removeFavor(String recordingId) {
        JSONObject params = new JSONObject();
        params.put("favor_type", 0);
        RetrofitClient.getRetrofit().create(VideoApi.class)
                .unlikeVideo(recordingId, params)
                .compose(SchedulerTransformers.observableSchedulers())
                .subscribe(new SingleGeneralObserver<Object>() {
                    @Override
                    public void handleValue(Object o1) {
                        FollowCache.getInstance().setFollowed(recordingId, false);
                        FollowManager.getInstance().setFollowed(recordingId, false);
                        EventBus.getDefault().post(new BoolHolder(false));
                    }

                    @Override
                    public void onError(Throwable e) {
                        FollowCache.getInstance().setFollowed(recordingId, true);
                        FollowManager.getInstance().setFollowed(recordingId, false);
                        EventBus.getDefault().post(new BoolHolder(true));
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        disposables.add(d);
                    }
                });
    }

    /**
     * Same endpoint as removeFavor, with favor_type 1. Unlike removeFavor, it touches neither
     * FollowCache nor BoolHolder, only FollowManager and an OptionItem event.
     */
    @Override
    public void addFavor(String recordingId) {
        JSONObject params = new JSONObject();
        params.put("favor_type", 1);
        RetrofitClient.getRetrofit().create(VideoApi.class)
                .unlikeVideo(recordingId, params)
                .compose(SchedulerTransformers.observableSchedulers())
                .subscribe(new SingleGeneralObserver<Object>() {
                    @Override
                    public void handleValue(Object o) {
                        FollowManager.getInstance().setFollowed(recordingId, false);
                        EventBus.getDefault().post(new OptionItem(recordingId, false, true));
                    }

                    @Override
                    public void onError(Throwable e) {
                        FollowManager.getInstance().setFollowed(recordingId, false);
                        EventBus.getDefault().post(new OptionItem(recordingId, true, false));
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        disposables.add(d);
                    }
                });
    }

    /**
     * Reads video.topic_info.id, so the video must carry topic info. The local tail flag changes
     * only after the server confirms; errors go to an empty consumer and leave it unchanged.
     */
    @Override
    public void markNotTail(VideoInfo video) {
        io.reactivex.disposables.Disposable d = RetrofitClient.getRetrofit().create(VideoApi.class)
                .deleteTailTopic(video.recording_id, video.topic_info.id)
                .compose(SchedulerTransformers.observableSchedulers())
                .subscribe(v -> video.setIsTail(false), Functions.emptyConsumer());
        disposables.add(d);
    }

    /**
     * Mirror of markNotTail: on success the passed video is marked as tail in place, and a failure
     * is dropped silently.
     */
    @Override
    public void markTail(VideoInfo video) {
        io.reactivex.disposables.Disposable d = RetrofitClient.getRetrofit().create(VideoApi.class)
                .addTailTopic(video.recording_id, video.topic_info.id)
                .compose(SchedulerTransformers.observableSchedulers())
                .subscribe(v -> video.setIsTail(true), Functions.emptyConsumer());
        disposables.add(d);
    }

    /**
     * Returns the request without subscribing. The caller must subscribe and keep the Disposable,
     * since it is not added to the shared container.
     */
    @Override
    public Observable<GeneralResponse<UserInfo>> fetchUserInfo(String userId) {
        return RetrofitClient.getRetrofit().create(PersonalApi.class)
                .getUserProfile(userId)
                .compose(SchedulerTransformers.singleSchedulers());

    }

    @Override
    public void followUser(UserInfo userInfo) {
        // On success the follow is recorded in StaticFollowCache and on the passed UserInfo
        // itself, TextFlag(id, true) is posted, and a tapFollow analytics event is logged with
        // from=video_clip and follow=1. On error only TextFlag(id, false) is posted and no cache
        // changes.
        RetrofitClient.getRetrofit().create(FollowApi.class)
                .followAsSingle(userInfo.user_id)
                .compose(SchedulerTransformers.observableSchedulers())
                .subscribe(new SingleGeneralObserver<String>() {
                    @Override
                    public void onError(Throwable e) {
                        EventBus.getDefault().post(new TextFlag(userInfo.user_id, false));
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void handleValue(String s) {
                        StaticFollowCache.setFollowed(userInfo.user_id, true);
                        userInfo.followed = true;
                        EventBus.getDefault().post(new TextFlag(userInfo.user_id, true));

                        Bundle bundle = new Bundle();
                        bundle.putString("from", "video_clip");
                        bundle.putString("follow", "1");
                        AppAnalytics.logEvent(AnalyticsEvents.tapFollow, bundle);
                    }
                });
    }

    @Override
    public void removeLike(String recordingId) {
        JSONObject params = new JSONObject();
        // favor_type 0 on likeVideo adds the favourite (the collect), despite this method's name.
        params.put("favor_type", 0);
        RetrofitClient.getRetrofit().create(VideoApi.class)
                .likeVideo(recordingId, params)
                .compose(SchedulerTransformers.observableSchedulers())
                .subscribe(new SingleGeneralObserver<Object>() {
                    @Override
                    public void handleValue(Object o1) {
                        // The values mirror removeFavor's: success sets the cache true and posts
                        // BoolHolder(true), and failure sets it false and posts BoolHolder(false).
                        FollowCache.getInstance().setFollowed(recordingId, true);
                        FollowManager.getInstance().setFollowed(recordingId, false);
                        EventBus.getDefault().post(new BoolHolder(true));
                    }

                    @Override
                    public void onError(Throwable e) {
                        FollowCache.getInstance().setFollowed(recordingId, false);
                        FollowManager.getInstance().setFollowed(recordingId, false);
                        EventBus.getDefault().post(new BoolHolder(false));
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        disposables.add(d);
                    }
                });
    }

    @Override
    public void rateVideo(String recordingId, int dislikeType) {
        // Fire-and-forget: both the response and any error are discarded, and only the Disposable
        // is kept for cancellation.
        io.reactivex.disposables.Disposable d = RetrofitClient.getRetrofit().create(VideoApi.class)
                .submitDislikeType(recordingId, dislikeType)
                .compose(SchedulerTransformers.observableSchedulers())
                .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
        disposables.add(d);
    }

    @Override
    public Single<GeneralResponse<Object>> submitReport(String recordingId, String reportReason) {
        // Sends the request through deleteVideo with only the recording id. reportReason travels
        // only in the KeyValuePair posted after a successful response.
        return RetrofitClient.getRetrofit().create(VideoApi.class)
                .deleteVideo(recordingId)
                .compose(SchedulerTransformers.observableSchedulers())
                .doOnSuccess(response -> {
                    KeyValuePair pair = new KeyValuePair(recordingId, reportReason);
                    EventBus.getDefault().post(pair);
                });
    }

    @Override
    public void editDescription(String recordingId, String description, List<MentionInfo> mentions) {
        JSONObject params = new JSONObject();
        // Nicknames are swapped for ids before sending. The replaced text, not the original, goes
        // into VideoTitleEditEvent on both success and failure, and the boolean marks which one happened.
        String replacedDes = MentionUtils.replaceNicknamesWithIds(description, mentions);
        params.put("description", replacedDes);
        RetrofitClient.getRetrofit().create(VideoApi.class)
                .updateVideo(recordingId, params)
                .compose(SchedulerTransformers.observableSchedulers())
                .subscribe(new SingleGeneralObserver<Object>() {
                    @Override
                    public void handleValue(Object o) {
                        EventBus.getDefault().post(new VideoTitleEditEvent(recordingId, replacedDes, mentions, true));
                    }

                    @Override
                    public void onError(Throwable e) {
                        EventBus.getDefault().post(new VideoTitleEditEvent(recordingId, replacedDes, mentions, false));
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        disposables.add(d);
                    }
                });
    }

    @Override
    public Observable<GeneralResponse<CommentItem>> sendComment(String recordingId, String comment, List<MentionSpan> mentions) {
        // The third argument to buildCommentParams is null here. The returned stream is cold; the
        // caller subscribes and owns the Disposable.
        Map<String, String> params = CommentRequestBuilder.buildCommentParams(comment, mentions, null);
        return RetrofitClient.getRetrofit().create(CommentApi.class)
                .postComment(recordingId, params)
                .compose(SchedulerTransformers.singleSchedulers());
    }

    @Override
    public Single<GeneralResponse<RocketLaunchResult>> launchRocket(VideoInfo video) {
        // Cold Single: the request is made only when the caller subscribes, and the caller's
        // Disposable is created then.
        return RetrofitClient.getRetrofit().create(RocketApi.class)
                .launchRocket(video.recording_id)
                .compose(SchedulerTransformers.observableSchedulers());
    }

    @Override
    public Observable<GeneralResponse<TwentyEightTaskInfo>> fetchTaskInfo() {
        // Cold like the other returning methods, and nothing is tracked in the shared container.
        return RetrofitClient.getRetrofit().create(TaskApi.class)
                .getTwentyEightTask()
                .compose(SchedulerTransformers.singleSchedulers());
    }

    @Override
    public void addTeacherTag(String recordingId, int tagId, int position) {
        // An empty id or a negative tagId makes no request, while tagId 0 passes.
        if (StringUtils.isEmpty(recordingId) || tagId < 0) {
            return;
        }
        JSONObject params = new JSONObject();
        // If the JSON body can't be built, the call ends quietly with no request and no toast.
        try {
            params.put("recording_id", recordingId);
            params.put("tag_id", tagId);
        } catch (Exception e) {
            return;
        }
        // Example: addTeacherTag("r1", 3, 5) posts {recording_id: r1, tag_id: 3}, shows the
        // success toast, refetches video r1 and posts VideoPosition(video, 5). A failed tag post
        // shows the failure toast and stops before the refetch. The refetch is subscribed after
        // observeOn(io), and nothing later in this chain moves back to the main thread.
        RetrofitClient.getRetrofit().create(VideoRewardService.class)
                .postVideoTag(params)
                .compose(SchedulerTransformers.singleSchedulers())
                .doOnSubscribe(rd -> disposables.add(rd))
                .doOnNext(res -> ToastUtils.showCustomLongRes(R.string.add_teacher_tag_success))
                .doOnError(err -> ToastUtils.showCustomLongRes(R.string.add_teacher_tag_fail))
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(res -> RetrofitClient.getRetrofit().create(VideoApi.class).fetchVideo(recordingId))
                .subscribe(new GeneralDataObserver<VideoInfo>() {
                    // Errors reach these empty handlers and are dropped; by then the matching
                    // toast has already been shown.
                    @Override
                    public void notifyError(String err) {

                    }

                    @Override
                    public void handleValue(VideoInfo videoInfo) {
                        // A null body posts nothing. Otherwise the position the caller gave is
                        // passed back with the fresh video.
                        if (videoInfo == null) {
                            return;
                        }
                        EventBus.getDefault().post(new VideoPosition(videoInfo, position));
                    }

                    @Override
                    public void onFailure(Throwable t) {
                    }
                });
    }
}
