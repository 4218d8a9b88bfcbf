/*
 * A Retrofit interface with one method per settings endpoint, with paths taken relative to the
 * client's base URL. Every response is wrapped in GeneralResponse. The version and push-setting
 * calls return Observable, and the agreement calls return Single.
 */
package com.belraren.mobile.ui.setting;

import com.alibaba.fastjson.JSONObject;
import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.personal.PushSettingInfo;
import com.belraren.mobile.model.version.GeneralAgreementInfo;
import com.belraren.mobile.model.version.LatestVersionInfo;
import com.belraren.mobile.model.version.RocketAgreementInfo;

import io.reactivex.Observable;
import io.reactivex.Single;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Settings REST calls: the latest app version (UpdateChecker), the agreements (AgreementRepository)
 * and the push settings (PushSettingManager).
 */
public interface SettingApi {

    /**
     * Sends the app's package name as the package_name query parameter.
     */
    @GET("/version/latest")
    Observable<GeneralResponse<LatestVersionInfo>> getLatestVersion(@Query("package_name") String packageName);

    @GET("/agreement/club")
    Single<GeneralResponse<GeneralAgreementInfo>> getClubAgreement();

    @GET("/agreement/general")
    Single<GeneralResponse<GeneralAgreementInfo>> getGeneralAgreement();

    @GET("/agreement/rocket")
    Single<GeneralResponse<RocketAgreementInfo>> getRocketAgreement();

    /**
     * Acknowledges the agreement of the given id.
     */
    @POST("/agreement/{id}/ack")
    Single<GeneralResponse<String>> getAgreementById(@Path("id") int id);

    /**
     * The same path serves reads (GET) and writes (POST).
     */
    @GET("/user/push_setting")
    Observable<GeneralResponse<PushSettingInfo>> getPushSetting();

    /**
     * The caller builds the JSON body, which Retrofit's converter sends as the request body.
     */
    @POST("/user/push_setting")
    Observable<GeneralResponse<Object>> updatePushSetting(@Body JSONObject params);
}
