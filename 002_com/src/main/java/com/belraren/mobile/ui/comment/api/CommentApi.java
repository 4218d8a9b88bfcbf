/*
 * Retrofit interface declaring the HTTP endpoints for recording comments and club announcement
 * comments: reading one comment or a page, posting, deleting, liking, reporting, and hiding or
 * unhiding. Each method only describes a request. Retrofit builds the implementation, and nothing
 * is sent until the returned Observable or Single is subscribed. Paths that start with "/" resolve
 * against the host root. The two paths without one, postComment and deleteComment, resolve under
 * the base URL's own path instead.
 */
package com.belraren.mobile.ui.comment.api;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.comment.CommentHiddenInfo;
import com.belraren.mobile.model.comment.CommentInfo;
import com.belraren.mobile.model.comment.CommentItem;

import io.reactivex.Single;
import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Announcement variants key comments by story id (and club id where needed) where the recording
 * variants use the recording id. The hide and unhide calls send their ids as form fields rather
 * than path segments.
 */
public interface CommentApi {

    @GET("/imapi-node/api/v1/comment/{recording_id}/{comment_id}")
    Observable<GeneralResponse<CommentInfo>> getComment(@Path("recording_id") String recordingId, @Path("comment_id") String commentId,
                                               @Query("is_admin") int is_admin);

    /**
     * The page size is fixed by the literal limit=20 in the template, so callers page only by
     * advancing offset. Retrofit appends offset and type after it.
     */
    @GET("/imapi-node/api/v1/comment/{recording_id}?limit=20")
    Observable<GeneralResponse<CommentInfo>> getComments(@Path("recording_id") String recordingId,
                                                @Query("offset") long offset, @Query("type") int type);

    //带定位评论
    @GET("/imapi-node/api/v1/comment/{recording_id}?limit=20")
    Observable<GeneralResponse<CommentInfo>> getCommentsWithJump(@Path("recording_id") String recordingId,
                                                @Query("offset") long offset, @Query("type") int type, @Query("jump_comment_id") String jumpCommentId,
                                                        @Query("is_admin") int is_admin, @QueryMap Map<String, String> headers);

    /**
     * Unlike getComments, this endpoint carries no limit in its URL and takes no type, so paging
     * depends only on offset.
     */
    @GET("/imapi-node/api/v1/club/comment/{club_id}/{story_id}/announce")
    Observable<GeneralResponse<CommentInfo>> getAnnounceComments(@Path("club_id") String clubId, @Path("story_id") String storyId,
                                                        @Query("offset") long offset);

    /**
     * This endpoint is keyed by story and comment id only, with no club id in the path.
     */
    @GET("/imapi-node/api/v1/club/comment/{story_id}/{comment_id}/announce/detail")
    Observable<GeneralResponse<CommentInfo>> getAnnounceDetail(@Path("story_id") String storyId,
                                                        @Path("comment_id") String commentId);

    //发表公告
    @FormUrlEncoded
    @POST("/imapi-node/api/v1/club/comment/{club_id}/{story_id}/announce")
    Observable<GeneralResponse<CommentItem>> postAnnounceComment(@Path("club_id") String clubId, @Path("story_id") String storyId,
                                                  @FieldMap Map<String, String> body);

    @FormUrlEncoded
    @POST("recording/{recording_id}/comment")
    Observable<GeneralResponse<CommentItem>> postComment(@Path("recording_id") String recordingId,
                                                @FieldMap Map<String, String> body);

    /**
     * The relative path means the final URL depends on the base URL's path, unlike the rooted
     * announcement delete.
     */
    @DELETE("recording/{recording_id}/comment/{comment_id}")
    Observable<GeneralResponse<String>> deleteComment(@Path("recording_id") String recordingId,
                                             @Path("comment_id") String commentId);

    //删除公告
    @DELETE("/imapi-node/api/v1/club/comment/{story_id}/{comment_id}/announce")
    Observable<GeneralResponse<String>> deleteAnnounceComment(@Path("story_id") String storyId,
                                             @Path("comment_id") String commentId);

    //评论点赞
    @GET("/comment/{recording_id}/{comment_id}/{type}/like")
    Observable<GeneralResponse<String>> likeComment(@Path("recording_id") String recordingId,
                                           @Path("comment_id") String commentId, @Path("type") int type);

    /**
     * Unlike likeComment, which sends a GET with type as a path segment, this sends a PUT with
     * type as a query parameter.
     */
    @PUT("/imapi-node/api/v1/club/comment/{story_id}/{comment_id}/announce/like")
    Observable<GeneralResponse<String>> likeAnnounceComment(@Path("story_id") String storyId, @Path("comment_id") String commentId,
                                           @Query("type") int type);


    //举报
    @FormUrlEncoded
    @POST("/report/{comment_id}/comment")
    Observable<GeneralResponse<String>> reportComment(@Path("comment_id") String commentId, @Field("type") int type,
                                              @Field("reason") String reason);


//    隐藏评论
    @FormUrlEncoded
    @POST("/imapi-node/api/v1/comment/hide")
    Single<GeneralResponse<CommentHiddenInfo>> hideComment(@Field("comment_id") String commentId,
                                                       @Field("recording_id") String recordingId,
                                                       @Field("club_id") String clubId);
//    隐藏公告评论
    @FormUrlEncoded
    @POST("/imapi-node/api/v1/club/comment/announce/hide")
    Single<GeneralResponse<CommentHiddenInfo>> hideAnnounceComment(@Field("comment_id") String commentId,
                                                       @Field("story_id") String storyId,
                                                       @Field("club_id") String clubId);
//    取消隐藏评论
    @FormUrlEncoded
    @POST("/imapi-node/api/v1/comment/unhide")
    Single<GeneralResponse<CommentHiddenInfo>> unhideComment(@Field("comment_id") String commentId,
                                                         @Field("recording_id") String recordingId,
                                                         @Field("club_id") String clubId);
//    取消隐藏公告评论
    @FormUrlEncoded
    @POST("/imapi-node/api/v1/club/comment/announce/unhide")
    Single<GeneralResponse<CommentHiddenInfo>> unhideAnnounceComment(@Field("comment_id") String commentId,
                                                                 @Field("story_id") String storyId,
                                                                 @Field("club_id") String clubId);
}
