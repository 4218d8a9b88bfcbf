/*
 * Declares Retrofit endpoints for the recording screens: the shoot-tour template, paged contacts
 * and topics, creating a recording and posting its stats, and sorting, fetching and marking face
 * props. Each call returns a GeneralResponse wrapped in an RxJava Single or Observable, so no
 * request is sent until something subscribes. The fixed query parameters written into the paths,
 * such as version=2 and page_size=20, are sent along with any @Query arguments.
 */
package com.belraren.mobile.ui.record;

import com.alibaba.fastjson.JSONObject;
import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.friends.FriendsInfo;
import com.belraren.mobile.model.record.PropInfo;
import com.belraren.mobile.model.record.RecordCreate;
import com.belraren.mobile.model.record.SortPropInfo;
import com.belraren.mobile.model.record.TopicListInfo;
import com.belraren.mobile.model.tour.RecordingTourInfo;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RecordApi {

    @GET("/template/shoot_tour?version=2")
    Single<GeneralResponse<RecordingTourInfo>> getShootTour();

    /**
     * The page size is fixed at 20, so callers only choose which page to fetch.
     */
    @GET("/user/contact?page_size=20")
    Observable<GeneralResponse<FriendsInfo>> getFriends(@Query("page") int page);

    @GET("/topics")
    Observable<GeneralResponse<TopicListInfo>> getTopics(@Query("page") int page, @Query("song_id") String songId);

    @POST("/recording")
    Observable<GeneralResponse<RecordCreate>> createRecording(@Body JSONObject params);

    /**
     * This is the same endpoint as updateRecordingStat but it sends no body.
     */
    @POST("/recording/{recording_id}/stat")
    Observable<GeneralResponse<Object>> addRecordingStat(@Path("recording_id") String recordingId);

    @POST("/recording/{recording_id}/stat")
    @FormUrlEncoded
    Observable<GeneralResponse<Object>> updateRecordingStat(
            @Path("recording_id") String recordingId, @Field("video_id") String vid,
            @Field("video_url") String videoUrl);

    @GET("/faceu/sorted")
    Observable<GeneralResponse<ArrayList<SortPropInfo>>> getSortedProps();

    /**
     * One id is passed, but the response is a list of props.
     */
    @GET("/faceu/{faceu_id}")
    Observable<GeneralResponse<ArrayList<PropInfo>>> getProp(@Path("faceu_id") String propsId);

    @POST("/faceu/used/{resource_id}")
    Observable<GeneralResponse<Object>> markPropUsed(@Path("resource_id") String propsId);
}
