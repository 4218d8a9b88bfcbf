package com.belraren.mobile.ui.personal;

import com.belraren.library.http.response.GeneralResponse;

import io.reactivex.Observable;

import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Reports a user to the moderators.
 */
public interface ReportApi {
    @POST("/report/{user_id}/user")
    Observable<GeneralResponse<Object>> report(@Path("user_id") String userId);
}
