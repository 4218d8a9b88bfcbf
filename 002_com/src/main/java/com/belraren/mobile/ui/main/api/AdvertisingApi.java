package com.belraren.mobile.ui.main.api;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.main.Advertisement;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AdvertisingApi {

    /**
     * Ads of one placement type (2 = splash; others as InviteAdManager and PopupAdsManager pass).
     */
    @GET("/advertising")
    Observable<GeneralResponse<Advertisement>> fetchAdvertisement(@Query("type") int type);
}
