/*
 * Retrofit declarations for unbinding and binding a mobile number. Each posts the number and a
 * code as form fields and emits the server's GeneralResponse with an untyped body.
 */
package com.belraren.mobile.ui.profile.api;

import com.belraren.library.http.response.GeneralResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AccountBindApi {
  @POST("/jalmevia/user/unbind")
  @FormUrlEncoded
  Observable<GeneralResponse<Object>> unbindMobile(@Field("mobile") String mobile,
                                          @Field("code") String code);

  @POST("/user/mobile/binding")
  @FormUrlEncoded
  Observable<GeneralResponse<Object>> bindMobile(@Field("mobile") String mobile,
                                        @Field("code") String code);
}
