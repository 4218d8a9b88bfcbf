/*
 * Retrofit service for the reward endpoints: hourly reward status and claim, submitting a round of
 * watched videos, and daily sign-in data. Each method returns an RxJava Observable of a
 * GeneralResponse wrapping the reward model. The manager obtains an implementation through
 * RetrofitClient's Retrofit instance and subscribes on the schedulers it composes in.
 */
package com.belraren.mobile.ui.video.watchreward;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.reward.HourReward;
import com.belraren.mobile.model.reward.RewardInfo;
import com.belraren.mobile.model.reward.SignInData;
import com.belraren.mobile.model.reward.WatchVideoReward;
import com.belraren.mobile.model.reward.WatchVideosARound;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface RewardApi {

    /**
     * Reads the hourly reward status; it takes no body or parameters.
     */
    @GET("/award/hour/status")
    Observable<GeneralResponse<RewardInfo>> getRewardInfo();

    /**
     * 打卡领取金币
     */
    @POST("/award/hour")
    Observable<GeneralResponse<HourReward>> claimHourReward();

    /**
     * 看视频领金币
     */
    @POST("/achievement/video/round")
    Observable<GeneralResponse<WatchVideoReward>> submitWatchVideosRound(@Body WatchVideosARound param);

    /**
     * 获取签到信息
     */
    @GET("/v2/user/achievement/daily/sign-in")
    Observable<GeneralResponse<SignInData>> getSignInData();
}
