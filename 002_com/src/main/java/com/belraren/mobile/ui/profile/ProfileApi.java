/*
 * Retrofit declarations for three form-encoded POSTs: user/profile, sns/bind and sns/unbind. Each
 * map entry becomes a form field, and each call returns a Single of a GeneralResponse holding a
 * String.
 */
package com.belraren.mobile.ui.profile;

import com.belraren.library.http.response.GeneralResponse;

import io.reactivex.Single;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ProfileApi {

    @FormUrlEncoded
    @POST("user/profile")
    Single<GeneralResponse<String>> updateProfile(@FieldMap Map<String, Object> body);

    @FormUrlEncoded
    @POST("sns/bind")
    Single<GeneralResponse<String>> bindSns(@FieldMap Map<String, Object> body);

    @FormUrlEncoded
    @POST("sns/unbind")
    Single<GeneralResponse<String>> unbindSns(@FieldMap Map<String, Object> body);
}
