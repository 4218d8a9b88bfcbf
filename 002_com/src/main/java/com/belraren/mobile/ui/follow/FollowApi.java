package com.belraren.mobile.ui.follow;

import com.belraren.library.http.response.GeneralResponse;

import io.reactivex.Single;
import io.reactivex.z;

import retrofit2.y.o;
import retrofit2.y.s;

/**
 * Follow and unfollow each come as a Single and a z variant over the same path template; only the
 * return type differs.
 */
public interface FollowApi {
    String FOLLOW = "follow/{user_id}";
    String UNFOLLOW = "unfollow/{user_id}";

    @o(FOLLOW)
    Single<GeneralResponse<String>> followAsSingle(@s("user_id") String user_id);

    @o(UNFOLLOW)
    Single<GeneralResponse<String>> unfollowAsSingle(@s("user_id") String user_id);

    @o(FOLLOW)
    z<GeneralResponse<String>> followAsObservable(@s("user_id") String user_id);

    @o(UNFOLLOW)
    z<GeneralResponse<String>> unfollowAsObservable(@s("user_id") String user_id);
}
