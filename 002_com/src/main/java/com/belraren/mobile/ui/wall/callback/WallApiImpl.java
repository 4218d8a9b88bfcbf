/*
 * Implements the wall's network calls by creating a Retrofit service from RetrofitClient on every
 * call. The four like and favourite methods each send a JSON body with one favor_type field set to
 * 1 or 0. likeVideo and unlikeVideo share VideoApi.likeVideo and differ only in that value;
 * favorVideo and unfavorVideo share VideoApi.unlikeVideo in the same way. launchRocket sends no
 * body and goes through RocketApi.
 */
package com.belraren.mobile.ui.wall.callback;

import com.alibaba.fastjson.JSONObject;
import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.rocket.RocketLaunchResult;
import com.belraren.mobile.ui.rocket.RocketApi;
import com.belraren.mobile.ui.video.VideoApi;

import app.net.RetrofitClient;

import io.reactivex.Single;

public class WallApiImpl implements WallApi {
    @Override
    public Single<GeneralResponse<Object>> likeVideo(String recordingId) {
        // favor_type 1 is the like, 0 the favourite, as in VideoRepositoryImpl: /like books the row's like
        // here and its collect in unlikeVideo.
        JSONObject param = new JSONObject();
        param.put("favor_type", 1);
        // A new VideoApi proxy is created on each call from the client's Retrofit instance.
        return RetrofitClient.getRetrofit().create(VideoApi.class).likeVideo(recordingId, param);
    }

    @Override
    public Single<GeneralResponse<Object>> unlikeVideo(String recordingId) {
        JSONObject param = new JSONObject();
        param.put("favor_type", 0);
        return RetrofitClient.getRetrofit().create(VideoApi.class).likeVideo(recordingId, param);
    }

    @Override
    public Single<GeneralResponse<Object>> favorVideo(String recordingId) {
        // /unlike takes back the row's like here and its collect in unfavorVideo.
        JSONObject param = new JSONObject();
        param.put("favor_type", 1);
        return RetrofitClient.getRetrofit().create(VideoApi.class).unlikeVideo(recordingId, param);
    }

    @Override
    public Single<GeneralResponse<Object>> unfavorVideo(String recordingId) {
        JSONObject param = new JSONObject();
        param.put("favor_type", 0);
        return RetrofitClient.getRetrofit().create(VideoApi.class).unlikeVideo(recordingId, param);
    }

    @Override
    public Single<GeneralResponse<RocketLaunchResult>> launchRocket(String recordingId) {
        // Only the recording id is passed; the response carries a RocketLaunchResult.
        return RetrofitClient.getRetrofit().create(RocketApi.class).launchRocket(recordingId);
    }

}
