package com.belraren.mobile.ui.chat.manager;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.chat.RequestChatMessageReport;
import com.belraren.mobile.model.chat.ResponseChatMessageReport;
import com.belraren.mobile.model.chat.ResponseUploadUrl;

import io.reactivex.z;
import retrofit2.y.a;
import retrofit2.y.o;

/**
 * Both calls are POST endpoints. The leading slash makes Retrofit resolve each path from the base
 * URL's host, dropping any base path.
 */
public interface ChatMessageService {
    @o("/message/photo")
    z<GeneralResponse<ResponseUploadUrl>> uploadPhoto();

    @o("/report/message")
    z<GeneralResponse<ResponseChatMessageReport>> reportMessage(@a RequestChatMessageReport report);
}
