/*
 * Data access handed to the right-nav presenter: a user's works page, follow, unfollow and
 * profile, each returned as an RxJava Single.
 */
package com.belraren.mobile.ui.video;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.personal.UserInfo;

import io.reactivex.Single;

interface ProfileSource {
    Single<VideoPage> fetchWorks(String userId, String cursor, int size);
    Single<GeneralResponse<String>> follow(String userId);
    Single<GeneralResponse<String>> unfollow(String userId);
    Single<UserInfo> fetchUserInfo(String userId);
}
