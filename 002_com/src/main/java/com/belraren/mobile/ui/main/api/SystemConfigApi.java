package com.belraren.mobile.ui.main.api;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.main.SystemConfig;

import io.reactivex.Single;

import retrofit2.http.GET;

public interface SystemConfigApi {

    /**
     * Server flags and URLs; SystemConfigRepository stores them through ConfigManager.
     */
    @GET("/system/config")
    Single<GeneralResponse<SystemConfig>> fetchSystemConfig();
}
