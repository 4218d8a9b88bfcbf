/*
 * Retrofit declaration of an avatar upload POST that sends no parameters and yields an
 * UploadJsonObject response.
 */
package com.belraren.mobile.ui.profile.api;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.personal.UploadJsonObject;

import io.reactivex.Observable;

import retrofit2.http.POST;

public interface AvatarApi {
  @POST("/user/avatar")
  Observable<GeneralResponse<UploadJsonObject>> uploadAvatar();
}
