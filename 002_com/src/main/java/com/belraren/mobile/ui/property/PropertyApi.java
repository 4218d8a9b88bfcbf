/*
 * Retrofit declarations for the property panel: fetch the item list, fetch the banners, and launch
 * a chosen item with a JSON body. Each call returns a Single wrapping a GeneralResponse.
 */
package com.belraren.mobile.ui.property;

import com.alibaba.fastjson.JSONObject;
import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.property.Property;
import com.belraren.mobile.model.property.PropertyBanner;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface PropertyApi {

  @GET("/imapi-node/api/v1/property/panel/items")
  Single<GeneralResponse<Property>> fetchItems();

  @GET("/imapi-node/api/v1/property/panel/banners")
  Single<GeneralResponse<PropertyBanner>> fetchBanners();

  @POST("/imapi-node/api/v1/property/launch")
  Single<GeneralResponse<String>> launchProperty(@Body JSONObject params);
}
