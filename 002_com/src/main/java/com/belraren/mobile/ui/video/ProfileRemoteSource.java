/*
 * Implements ProfileSource over Retrofit, creating a fresh PersonalApi or FollowApi service on
 * each call. fetchWorks and fetchUserInfo apply the shared schedulers, pass errors to
 * ResponseChecker.handleLoginError, run checkResponse on each reply and unwrap its data. follow
 * and unfollow hand back the raw API Single with no scheduler or response handling.
 */
package com.belraren.mobile.ui.video;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.personal.SpecificPositionWorksInfo;
import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.personal.PersonalApi;
import com.belraren.mobile.ui.follow.FollowApi;

import app.net.RetrofitClient;
import app.network.download.SchedulerTransformers;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.util.List;

class ProfileRemoteSource implements ProfileSource {
    @Override
    public Single<VideoPage> fetchWorks(String user_id, String cursor, int size) {
        return RetrofitClient.getRetrofit().create(PersonalApi.class).getSpecificPositionWorks(user_id, cursor, size)
                .compose(SchedulerTransformers.observableSchedulers()).doOnError((Consumer<Throwable>) ResponseChecker::handleLoginError)
                .map(r -> {
                    ResponseChecker.checkResponse(r);
                    SpecificPositionWorksInfo videoListState = (SpecificPositionWorksInfo) r.data;
                    // addUserInfo runs before the recordings are read out, so the page is built
                    // from the list as it stands after that call.
                    videoListState.addUserInfo();
                    return videoListState;
                })
                .map(state -> {
                    List<VideoInfo> recordings = state.getRecordings();
                    return new VideoPage(recordings, state.hasNewer, state.hasOlder);
                });
    }

    @Override
    public Single<GeneralResponse<String>> follow(String user_id) {
        return RetrofitClient.getRetrofit().create(FollowApi.class).follow(user_id);
    }

    @Override
    public Single<GeneralResponse<String>> unfollow(String user_id) {
        return RetrofitClient.getRetrofit().create(FollowApi.class).unfollow(user_id);
    }

    @Override
    public Single<UserInfo> fetchUserInfo(String user_id) {
        // Single.fromObservable turns the user-info Observable into a Single; an empty source or
        // one with more than one item ends in an error.
        return Single.fromObservable(RetrofitClient.getRetrofit().create(PersonalApi.class).getUserInfo(user_id))
                .compose(SchedulerTransformers.observableSchedulers()).doOnError((Consumer<Throwable>) ResponseChecker::handleLoginError)
                .map(r -> {
                    ResponseChecker.checkResponse(r);
                    return (UserInfo) r.data;
                });
    }
}
