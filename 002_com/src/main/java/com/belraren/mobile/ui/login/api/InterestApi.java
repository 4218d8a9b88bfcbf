/*
 * Declares Retrofit endpoints that each emit one GeneralResponse as a Single: interest options
 * queried by a gender int, a form POST of the chosen ids as one string field, and a GET that reads
 * back the same user interest path the POST writes.
 */
package com.belraren.mobile.ui.login.api;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.personal.MyInterest;
import com.belraren.mobile.model.personal.UserInterest;

import io.reactivex.Single;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface InterestApi {
    @GET("/imapi-node/api/v1/user/interest/options")
    Single<GeneralResponse<UserInterest>> getInterestOptions(@Query("gender") int gender);

    @POST("/imapi-node/api/v1/user/interest")
    @FormUrlEncoded
    Single<GeneralResponse<Object>> updateInterests(@Field("interest_ids") String ids);

    @GET("/imapi-node/api/v1/user/interest")
    Single<GeneralResponse<MyInterest>> getMyInterest();
}
