/*
 * Retrofit description of the video reward endpoints, each emitting a GeneralResponse through an
 * RxJava Observable; VideoRewardManager passes this interface to its repository builder together
 * with VideoRewardApi.
 */
package com.belraren.mobile.ui.internal;

import com.alibaba.fastjson.JSONObject;
import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.internal.VideoRewardInfo;
import com.belraren.mobile.model.internal.VideoRewardedInfo;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface VideoRewardService {
    @POST("/app/admin/video_tag")
    io.reactivex.Observable<GeneralResponse<String>> postVideoTag(@Body JSONObject params);

    @GET("/reward/recording")
    io.reactivex.Observable<GeneralResponse<VideoRewardInfo>> fetchRewardInfo(@Query("recording_id") String recordingId);

    @POST("/app/admin/tip")
    io.reactivex.Observable<GeneralResponse<VideoRewardedInfo>> postTip(@Body JSONObject params);
}
