/*
 * Declares four Retrofit endpoints under one server path prefix, each wrapping its model in
 * GeneralResponse. Launch and status return a Single that emits one response, while lottery and
 * sign-in return an Observable and send no parameters.
 */
package com.belraren.mobile.ui.rocket;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.rocket.RocketDailySignInInfo;
import com.belraren.mobile.model.rocket.RocketLaunchResult;
import com.belraren.mobile.model.rocket.RocketLotteryResult;
import com.belraren.mobile.model.rocket.RocketStatus;

import io.reactivex.Single;
import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RocketApi {
    // 发射火箭
    @POST("/imapi-node/api/v1/rocket/launch")
    @FormUrlEncoded
    Single<GeneralResponse<RocketLaunchResult>> launchRocket(@Field("recording_id") String recordingID);

    // 获取火箭状态
    @GET("/imapi-node/api/v1/rocket/status")
    Single<GeneralResponse<RocketStatus>> getRocketStatus(@Query("recording_id") String recordingID, @Query("author_id") String authorId);

    // 抽奖
    @POST("/imapi-node/api/v1/rocket/lottery")
    Observable<GeneralResponse<RocketLotteryResult>> drawLottery();

    // 每日签到
    @POST("/imapi-node/api/v1/user/sign_in")
    Observable<GeneralResponse<RocketDailySignInInfo>> signIn();
}
