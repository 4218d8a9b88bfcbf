/*
 * Declares Retrofit endpoints for sign-in and account flows. Most return the app's GeneralResponse
 * wrapper, as Single for one-shot calls or Observable for code, restore and login requests. The
 * two endpoints taking a full URL return the raw response type instead. The two verification-code
 * methods share one path and differ only by an extra type field.
 */
package com.belraren.mobile.ui.login.api;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.login.IgUserInfoResponse;
import com.belraren.mobile.model.login.InstagramAuthorization;
import com.belraren.mobile.model.login.LoginBannerData;
import com.belraren.mobile.model.login.LoginData;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface LoginApi {
    /**
     * This path has no leading slash, so Retrofit resolves it against the base URL's path, while
     * the slash-prefixed paths below resolve from the host root.
     */
    @POST("logout")
    Single<GeneralResponse<String>> logout();

    @GET("/banner")
    Single<GeneralResponse<LoginBannerData>> getBanner(@Query("location") int location);

    // Instagram API
    @GET
    Single<IgUserInfoResponse> fetchIgUserInfo(@Url String url);

    @POST
    @FormUrlEncoded
    Single<InstagramAuthorization> requestInstagramToken(@Url String url,
                                                    @Field("client_id") String clientId,
                                                    @Field("client_secret") String clientSecret,
                                                    @Field("grant_type") String gradType,
                                                    @Field("redirect_uri") String redirectUrl,
                                                    @Field("code") String code);

    @POST("/mobile/code")
    @FormUrlEncoded
    Observable<GeneralResponse<Object>> sendMobileCode(@Field("mobile") String mobile);

    /**
     * Same endpoint as sendMobileCode; the only difference is the additional form field "type".
     */
    @POST("/mobile/code")
    @FormUrlEncoded
    Observable<GeneralResponse<Object>> sendMobileCodeWithType(@Field("mobile") String mobile, @Field("type") int type);

    @POST("/sns/restore")
    @FormUrlEncoded
    Observable<GeneralResponse<LoginData>> restoreSns(@Field("type") String platform,
                                             @Field("token") String token,
                                             @Field("mobile") String mobile);

    @POST("/login")
    @FormUrlEncoded
    Observable<GeneralResponse<LoginData>> login(@FieldMap Map<String, Object> params);
}
