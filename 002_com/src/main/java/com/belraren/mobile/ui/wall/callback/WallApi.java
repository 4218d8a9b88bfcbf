package com.belraren.mobile.ui.wall.callback;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.rocket.RocketLaunchResult;

import io.reactivex.i0;

/**
 * Each action is one request for a single recording id. Likes and favors each have their own undo
 * call.
 */
public interface WallApi {
    i0<GeneralResponse<Object>> likeVideo(String recordingId);
    i0<GeneralResponse<Object>> unlikeVideo(String recordingId);
    i0<GeneralResponse<Object>> favorVideo(String recordingId);
    i0<GeneralResponse<Object>> unfavorVideo(String recordingId);
    i0<GeneralResponse<RocketLaunchResult>> launchRocket(String recordingId);
}
