package com.belraren.mobile.ui.video;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.personal.UserInfo;

import io.reactivex.i0;

/**
 * What the right panel's presenter needs: pages of works, follow and unfollow, and user info.
 */
interface ProfileSource {
    i0<VideoPage> fetchWorks(String userId, String cursor, int size);
    i0<GeneralResponse<String>> follow(String userId);
    i0<GeneralResponse<String>> unfollow(String userId);
    i0<UserInfo> fetchUserInfo(String userId);
}
