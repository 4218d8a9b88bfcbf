/*
 * Retrofit description of the comment reward endpoints: a GET that returns the reward tag list and
 * a POST that sends a JSON body, both wrapped in GeneralResponse and emitted as RxJava
 * Observables.
 */
package com.belraren.mobile.ui.internal;

import com.alibaba.fastjson.JSONObject;
import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.internal.CommentGodInfo;
import com.belraren.mobile.model.internal.CommentRewardInfo;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface CommentRewardService {
    @GET("/comment/tag")
    io.reactivex.Observable<GeneralResponse<List<CommentRewardInfo>>> fetchRewardTags();

    @POST("/comment/god")
    io.reactivex.Observable<GeneralResponse<CommentGodInfo>> postCommentGod(@Body JSONObject params);
}
