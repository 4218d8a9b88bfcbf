/*
 * Declares the Retrofit HTTP endpoints behind the task, sign-in, wallet, profile and invite
 * features. Most calls return an RxJava Observable wrapping a GeneralResponse of the model type;
 * enableNotification returns a Completable with no body. The two v2 award calls return a raw
 * Call<ResponseBody>, so the caller reads and parses the JSON itself, as
 * TwentyEightTaskManager.fetchTodayProgressId does for finishAwardTask. An implementation is
 * obtained with RetrofitClient.getRetrofit().create(TaskApi.class).
 */
package com.belraren.mobile.ui.task;

import com.alibaba.fastjson.JSONObject;
import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.personal.DailyViewInfo;
import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.model.personal.WalletSummary;
import com.belraren.mobile.model.reward.SignInData;
import com.belraren.mobile.model.task.AwardInfo;
import com.belraren.mobile.model.task.BannerInfo;
import com.belraren.mobile.model.task.InviterInfo;
import com.belraren.mobile.model.task.SignInInfo;
import com.belraren.mobile.model.task.TaskInfo;
import com.belraren.mobile.model.task.TreasureBoxInfo;
import com.belraren.mobile.model.task.TwentyEightTaskInfo;
import com.belraren.mobile.model.task.VideoWatchNum;

import io.reactivex.Completable;
import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Each method maps to one endpoint: the annotation gives the verb and path, and Retrofit fills
 * Query, Path, Field and Body parameters into the request.
 */
public interface TaskApi {

    // 获取想要的动态banner
    @GET("/advertising")
    Observable<GeneralResponse<BannerInfo>> getBannerByType(@Query("type") int type);

    /**
     * The task list is read from the v2 path, while the daily sign-in read below still uses the
     * unversioned path.
     */
    @GET("/v2/user/achievement/list")
    Observable<GeneralResponse<TaskInfo>> getTaskList();

    /**
     * GET reads sign-in state as SignInData; the POST on the v2 path further down performs the
     * sign-in and returns SignInInfo instead.
     */
    @GET("/user/achievement/daily/sign-in")
    Observable<GeneralResponse<SignInData>> getDailySignIn();

    /**
     * GET and POST share this path: GET reads the treasure box state and claimAchievementAward
     * posts a JSON body to the same path to claim an award.
     */
    @GET("/user/achievement/award")
    Observable<GeneralResponse<TreasureBoxInfo>> getTreasureBox();

    @GET("/user/achievement/watch/log")
    Observable<GeneralResponse<VideoWatchNum>> getWatchLog();

    @POST("/user/achievement/enable/notification")
    Completable enableNotification();

    /**
     * The JSON body is sent as the raw request entity, not form-encoded like
     * claimTwentyEightAward.
     */
    @POST("/user/achievement/award")
    Observable<GeneralResponse<AwardInfo>> claimAchievementAward(@Body JSONObject body);

    /*
        关于钱包的协议
     */
    @GET("/account/summary")
    Observable<GeneralResponse<WalletSummary>> getAccountSummary();

    /*
        signIn daily api
     */
    @POST("/v2/user/achievement/daily/sign-in")
    Observable<GeneralResponse<SignInInfo>> signInDaily();

    /*
        获取daily view info
     */
    @GET("/user/daily_view_info")
    Observable<GeneralResponse<DailyViewInfo>> getDailyViewInfo();

    /*
        get user profile based on user id
     */
    @GET("/h5/user/{user_id}/profile")
    Observable<GeneralResponse<UserInfo>> getUserProfile(@Path("user_id") String userId);

    /*
        28 task
     */
    @GET("/v2/user/achievement/twentyeight")
    Observable<GeneralResponse<TwentyEightTaskInfo>> getTwentyEightTask();

    /*
        领取28天奖励
     */
    @FormUrlEncoded
    @POST("/v2/user/achievement/twentyeight_award")
    Call<ResponseBody> claimTwentyEightAward(@Field("progress_id") String progress_id);

    /**
     * Returns the unparsed body; the caller expects a "data" object containing an integer
     * "progress_id".
     */
    @POST("/v2/user/achievement/award_finish")
    Call<ResponseBody> finishAwardTask();

    /*
        拉取邀请信息.
     */
    @GET("/user/achievement/friendship")
    Observable<GeneralResponse<String>> getFriendship();

    /*
        提交邀请信息
     */
    @POST("/user/achievement/friendship")
    Observable<GeneralResponse<InviterInfo>> claimInviterReward(@Body JSONObject body);

}
