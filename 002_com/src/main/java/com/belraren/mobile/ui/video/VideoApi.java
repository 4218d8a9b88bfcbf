/*
 * Retrofit interface for the video backend: fetching single or batched recordings, the home feed
 * and template pages, reporting views, ad clicks and abuse, liking, editing and deleting
 * recordings, and managing tail topics. Every response is wrapped in GeneralResponse, and each
 * call returns either an Observable or a Single. VideoReportHelper builds this interface through
 * RetrofitClient to call reportVideo.
 */
package com.belraren.mobile.ui.video;

import com.alibaba.fastjson.JSONObject;
import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.internal.AuditActionInfo;
import com.belraren.mobile.model.internal.VideoToTailInfo;
import com.belraren.mobile.model.tour.RecordingTemplateInfo;
import com.belraren.mobile.model.video.VideoInfo;

import io.reactivex.Single;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface VideoApi {
    @GET("/recording/{recording_id}")
    Observable<GeneralResponse<VideoInfo>> fetchVideo(@Path("recording_id") String recordingID);

    @POST("/recordings")
    @FormUrlEncoded
    Observable<GeneralResponse<ArrayList<VideoInfo>>> fetchRecordings(@Field("recordings") String recordingIDs);

    @POST("/recording/{recordingID}/view")
    @FormUrlEncoded
    Observable<GeneralResponse<Object>> reportView(@Path("recordingID") String recordingID, @FieldMap Map<String,Object> fields);

    @POST("/recording_advertising/{ad_id}/click")
    @FormUrlEncoded
    Observable<GeneralResponse<Object>> reportAdClick(@Path("ad_id") String adID, @Field("is_ad_t") boolean is_ad_t, @Field("recording_id") String recordingID);

    @POST("/like/{recording_id}")
    Single<GeneralResponse<Object>> likeVideo(@Path("recording_id") String recordingID, @Body JSONObject jsonObject);

    @POST("/report/{recording_id}/video")
    Observable<GeneralResponse<Object>> reportVideo(@Path("recording_id") String recordingID, @Body JSONObject jsonObject);

    @POST("/unlike/{recording_id}")
    Single<GeneralResponse<Object>> unlikeVideo(@Path("recording_id") String recordingID, @Body JSONObject jsonObject);

    @POST("/home")
    Observable<GeneralResponse<ArrayList<VideoInfo>>> fetchHomeVideos(@Body JSONObject jsonObject);

    /**
     * These four methods share one path and differ only in which of the page and category query
     * parameters they add.
     */
    @GET("/template/video")
    Single<GeneralResponse<RecordingTemplateInfo>> fetchTemplates();

    @GET("/template/video")
    Single<GeneralResponse<RecordingTemplateInfo>> fetchTemplatesPage(@Query("page") int page);

    @GET("/template/video")
    Single<GeneralResponse<RecordingTemplateInfo>> fetchCategoryTemplates(@Query("category") int category);

    @GET("/template/video")
    Single<GeneralResponse<RecordingTemplateInfo>> fetchTemplatesByCategory(@Query("category") int category, @Query("page") int page);

    @GET("/recording/action_log")
    Observable<GeneralResponse<AuditActionInfo>> fetchAuditActionLog(@Query("recording_id") String recordingID);

    @GET("/recording/{recording_id}/tail_log")
    Observable<GeneralResponse<VideoToTailInfo>> fetchTailLog(@Path("recording_id") String recordingID);

    @DELETE("/recording/{recording_id}")
    Single<GeneralResponse<Object>> deleteVideo(@Path("recording_id") String recordingID);

    /**
     * The topic id is a long placed in the path; adding a topic uses the same path with POST.
     */
    @DELETE("/recording/{recording_id}/{topic_id}/tail")
    Single<GeneralResponse<Object>> deleteTailTopic(@Path("recording_id") String recordingID, @Path("topic_id") long topicID);

    @POST("/recording/{recording_id}/{topic_id}/tail")
    Single<GeneralResponse<Object>> addTailTopic(@Path("recording_id") String recordingID, @Path("topic_id") long topicID);

    @POST("/recording/{recording_id}")
    Single<GeneralResponse<Object>> updateVideo(@Path("recording_id") String recordingID, @Body JSONObject jsonObject);

    /**
     * Unlike the other endpoints, this one uses a versioned API prefix and passes its arguments as
     * query parameters on a POST with no body.
     */
    @POST("/imapi-node/api/v1/recording/dislike/type")
    Single<GeneralResponse<Object>> submitDislikeType(@Query("recording_id") String recordingID, @Query("type") int type);
}
