package com.belraren.mobile.ui.follow;

import com.belraren.library.http.response.GeneralResponse;

import io.reactivex.Single;
import io.reactivex.Observable;

import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Follow and unfollow each come three times over the same path template: twice as a Single
 * (followAsSingle and follow make the same call) and once as an Observable.
 */
public interface FollowApi {
    String FOLLOW = "follow/{user_id}";
    String UNFOLLOW = "unfollow/{user_id}";

    @POST(FOLLOW)
    Single<GeneralResponse<String>> followAsSingle(@Path("user_id") String user_id);

    @POST(UNFOLLOW)
    Single<GeneralResponse<String>> unfollowAsSingle(@Path("user_id") String user_id);

    @POST(FOLLOW)
    Single<GeneralResponse<String>> follow(@Path("user_id") String user_id);

    @POST(UNFOLLOW)
    Single<GeneralResponse<String>> unfollow(@Path("user_id") String user_id);

    @POST(FOLLOW)
    Observable<GeneralResponse<String>> followAsObservable(@Path("user_id") String user_id);

    @POST(UNFOLLOW)
    Observable<GeneralResponse<String>> unfollowAsObservable(@Path("user_id") String user_id);
}
