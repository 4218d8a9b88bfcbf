/*
 * Retrofit definitions for two chat HTTP calls, each returning an RxJava Observable of
 * GeneralResponse. uploadPhoto posts with no body and yields a ResponseUploadUrl, and
 * reportMessage posts the report object as the request body.
 */
package com.belraren.mobile.ui.chat.manager;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.chat.RequestChatMessageReport;
import com.belraren.mobile.model.chat.ResponseChatMessageReport;
import com.belraren.mobile.model.chat.ResponseUploadUrl;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ChatMessageService {
    @POST("/message/photo")
    Observable<GeneralResponse<ResponseUploadUrl>> uploadPhoto();

    @POST("/report/message")
    Observable<GeneralResponse<ResponseChatMessageReport>> reportMessage(@Body RequestChatMessageReport report);
}
