/*
 * Network calls for per-video actions keyed by recording id, each returning an RxJava Single of a
 * GeneralResponse. Like, unlike, favourite and unfavourite carry an Object payload, and launching
 * a rocket carries a RocketLaunchResult.
 */
package com.belraren.mobile.ui.wall.callback;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.rocket.RocketLaunchResult;

import io.reactivex.Single;

public interface WallApi {
    Single<GeneralResponse<Object>> likeVideo(String recordingId);
    Single<GeneralResponse<Object>> unlikeVideo(String recordingId);
    Single<GeneralResponse<Object>> favorVideo(String recordingId);
    Single<GeneralResponse<Object>> unfavorVideo(String recordingId);
    Single<GeneralResponse<RocketLaunchResult>> launchRocket(String recordingId);
}
