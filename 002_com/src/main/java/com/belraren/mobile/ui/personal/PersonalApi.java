package com.belraren.mobile.ui.personal;

import com.alibaba.fastjson.JSONObject;
import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.personal.FansInfo;
import com.belraren.mobile.model.personal.FeedListData;
import com.belraren.mobile.model.personal.FollowInfo;
import com.belraren.mobile.model.personal.SpecificPositionWorksInfo;
import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.model.personal.WorksInfo;

import io.reactivex.Observable;
import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * A user's profile, works, collections and feeds, plus the push bookkeeping calls.
 */
public interface PersonalApi {
    @GET("/user/{user_id}/info")
    Observable<GeneralResponse<UserInfo>> getUserInfo(@Path("user_id") String userId);

    @GET("/user/{user_id}/info")
    Observable<GeneralResponse<UserInfo>> getUserProfile(@Path("user_id") String userId);

    @GET("/user/{user_id}/recordings")
    Observable<GeneralResponse<WorksInfo>> getUserRecordings(@Path("user_id") String userId, @Query("page") int page);

    @GET("/user/{user_id}/recordings")
    Observable<GeneralResponse<WorksInfo>> getUserWorks(@Path("user_id") String userId, @Query("page") int page);

    @GET("/user/{user_id}/recordings")
    Observable<GeneralResponse<WorksInfo>> getWorks(@Path("user_id") String userId, @Query("page") int page,
                                                    @Query("type") int type);

    @GET("/user/{user_id}/recordings")
    Single<GeneralResponse<SpecificPositionWorksInfo>> getSpecificPositionWorks(@Path("user_id") String userId,
                                                                                @Query("cursor") String cursor,
                                                                                @Query("page_size") int size);

    @GET("/user/{user_id}/collections")
    Observable<GeneralResponse<WorksInfo>> getUserRecordingAt(@Path("user_id") String userId, @Query("page") int page,
                                                              @Query("type") int type);

    @GET("/user/{user_id}/collections")
    Observable<GeneralResponse<WorksInfo>> getUserCollectionByRocket(@Path("user_id") String userId, @Query("page") int page,
                                                                     @Query("type") int type,
                                                                     @Query("rocket") int rocket);

    @POST("/recording/{recording_id}/top")
    Single<GeneralResponse<UserStats>> setRecordingOnTop(@Path("recording_id") String recordingId);

    @DELETE("/recording/{recording_id}/top")
    Single<GeneralResponse<Object>> removeRecordingFromTop(@Path("recording_id") String recordingId);

    @GET("/feed/followee")
    Single<GeneralResponse<FeedListData>> getFeedList(@Query("page") int page);

    @GET("/feed/followee")
    Single<GeneralResponse<FeedListData>> getFolloweeRecordingsByPage(@Query("page") int page);

    @GET("/feed/friend")
    Single<GeneralResponse<FeedListData>> getFriendRecordingsList(@Query("page") int page);

    @POST("/notification/read")
    Single<GeneralResponse<Object>> markNotificationRead(@Body JSONObject body);

    @POST("/user/client_stat")
    @FormUrlEncoded
    Observable<GeneralResponse<Object>> updateClientStat(@Field("topic") String topic, @Field("retry_count") int retryCount);

    @GET("/user/{user_id}/followers")
    Observable<GeneralResponse<FansInfo>> getFans(@Path("user_id") String userId, @Query("page") int page);

    @GET("/user/{user_id}/followees")
    Observable<GeneralResponse<FollowInfo>> getFollows(@Path("user_id") String userId, @Query("page") int page);
}
