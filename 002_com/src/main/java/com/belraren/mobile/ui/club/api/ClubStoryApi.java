/*
 * Declares the Retrofit calls for clubs and their stories. These cover recommended and ranked
 * clubs, story walls (global, per category and per club), the user's own clubs, creating, updating
 * and deleting clubs, announcements, pinning and deleting stories, joining and quitting, and
 * requesting a cover upload. Each method returns an RxJava Single wrapping a GeneralResponse.
 * Paths with a leading slash resolve from the host root, and paths without one resolve relative to
 * the Retrofit base URL's path.
 */
package com.belraren.mobile.ui.club.api;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.club.AnnouncementResponseData;
import com.belraren.mobile.model.club.ClubCategoryInfo;
import com.belraren.mobile.model.club.ClubInfo;
import com.belraren.mobile.model.club.ClubOnTopResult;
import com.belraren.mobile.model.club.ClubStoryOnTopQueryInfo;
import com.belraren.mobile.model.club.ClubSubmitInfo;
import com.belraren.mobile.model.club.CreateClubAnnouncementInfo;
import com.belraren.mobile.model.club.DeleteStoryInfo;
import com.belraren.mobile.model.club.EditClubAnnouncementInfo;
import com.belraren.mobile.model.club.HotClub;
import com.belraren.mobile.model.club.JoinClubInfo;
import com.belraren.mobile.model.club.MyClubInfo;
import com.belraren.mobile.model.club.PrivateVideoVerifyResult;
import com.belraren.mobile.model.club.QuitClubInfo;
import com.belraren.mobile.model.club.RecommendClub;
import com.belraren.mobile.model.club.ResponseUploadUrl;
import com.belraren.mobile.model.club.SingleStoryInfo;
import com.belraren.mobile.model.club.StoryInfo;
import com.belraren.mobile.model.club.UserClubInfo;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ClubStoryApi {
    @GET("/imapi-node/api/v1/club/user/recommend")
    Single<GeneralResponse<RecommendClub>> getRecommendClubs();

    /**
     * The page size is fixed at 20 in the URL itself, so only the page number varies per call.
     */
    @GET("/imapi-node/api/v1/club/user/story_wall?limit=20")
    Single<GeneralResponse<StoryInfo>> getStoryWall(@Query("page") int page);

    /**
     * Unlike getStoryWall, the caller supplies the limit. CategoryStoryRepositoryImpl forwards the
     * page and limit here unchanged.
     */
    @GET("/imapi-node/api/v1/club/category/{category_id}/story_wall")
    Single<GeneralResponse<StoryInfo>> getCategoryStoryWall(@Path("category_id") String categoryId,
                                                        @Query("page") int page,
                                                        @Query("limit") int pageSize);

    // club category list
    @GET("/imapi-node/api/v1/club/category/list")
    Single<GeneralResponse<ClubCategoryInfo>> getCategories(@Query("page") int page,
                                                        @Query("limit") int limit);

    // my club list
    @GET("/imapi-node/api/v1/club/user/my_list")
    Single<GeneralResponse<MyClubInfo>> getMyClubs(@Query("page") int page,
                                               @Query("limit") int limit,
                                               @Query("sort") int sort);

    /**
     * This path has no leading slash, so Retrofit appends it to the base URL's path instead of
     * replacing it.
     */
    @POST("imapi-node/api/v1/club/operator/create")
    Single<GeneralResponse<ClubInfo>> createClub(@Body ClubSubmitInfo clubSubmitInfo);

    @GET("/imapi-node/api/v1/club/info/basic")
    Single<GeneralResponse<ClubInfo>> getClubInfo(@Query("club_id") String clubId);


    /**
     * The limit is fixed at 20 in the URL, as in getStoryWall, while club_id and page are added as
     * query parameters.
     */
    @GET("/imapi-node/api/v1/club/info/stories?limit=20")
    Single<GeneralResponse<StoryInfo>> getClubStories(@Query("club_id") String clubId,
                                                  @Query("page") int page);

    /**
     * Pinning posts a ClubStoryOnTopQueryInfo body. Unpinning, in cancelStoryOnTop, is a DELETE
     * that names the story in the path.
     */
    @POST("/imapi-node/api/v1/club/story/{club_id}/on_top")
    Single<GeneralResponse<ClubOnTopResult>> setStoryOnTop(@Path("club_id") String clubId,
                                                      @Body ClubStoryOnTopQueryInfo queryData);

    /**
     * Relative path like createClub. It reuses ClubSubmitInfo as the body and returns only a
     * Boolean.
     */
    @POST("imapi-node/api/v1/club/operator/update/{clubId}")
    Single<GeneralResponse<Boolean>> updateClub(@Path("clubId")String clubId,
                                            @Body ClubSubmitInfo clubSubmitInfo);

    /**
     * Creating and updating an announcement take different body types, CreateClubAnnouncementInfo
     * and EditClubAnnouncementInfo, but share the AnnouncementResponseData result.
     */
    @POST("/imapi-node/api/v1/club/story/{club_id}/announce/post")
    Single<GeneralResponse<AnnouncementResponseData>>
    postAnnouncement(@Path("club_id") String clubId,
                     @Body CreateClubAnnouncementInfo announcementInfo);

    @POST("/imapi-node/api/v1/club/story/{club_id}/announce/update")
    Single<GeneralResponse<AnnouncementResponseData>>
    updateAnnouncement(@Path("club_id") String clubId,
                           @Body EditClubAnnouncementInfo announcementInfo);

    @DELETE("/imapi-node/api/v1/club/story/{club_id}/on_top/{story_id}")
    Single<GeneralResponse<ClubOnTopResult>>
    cancelStoryOnTop(@Path("club_id")String clubId,
                     @Path("story_id")String storyId);

    @GET("/imapi-node/api/v1/club/story/user_clubs")
    Single<GeneralResponse<UserClubInfo>>
    getUserClubs();

    @GET("/imapi-node/api/v1/club/rank/list")
    Single<GeneralResponse<HotClub>>
    getHotClubRank(@Query("page")int page,
                   @Query("limit")int limit);

    /**
     * This path starts directly at the club id, without the imapi-node prefix that the other calls
     * use.
     */
    @GET("/{club_id}/private/video/{recording_id}")
    Single<GeneralResponse<PrivateVideoVerifyResult>>
    getPrivateVideoVerify(@Path("club_id") String clubId,
                          @Path("recording_id") String recordingId);

    /**
     * Same DELETE path as deleteStoryById. The two differ only in sending recording_id instead of
     * story_id as the query parameter.
     */
    @DELETE("/imapi-node/api/v1/club/story/{club_id}/delete")
    Single<GeneralResponse<DeleteStoryInfo>>
    deleteStory(@Path("club_id") String clubId,
                @Query("recording_id") String recordingId);

    @DELETE("/imapi-node/api/v1/club/user/{club_id}/quit")
    Single<GeneralResponse<QuitClubInfo>> quitClub(@Path("club_id") String clubId);

    @GET("/imapi-node/api/v1/club/story/{club_id}/single/{story_id}")
    Single<GeneralResponse<SingleStoryInfo>>
    getSingleStory(@Path("club_id") String clubId,
                   @Path("story_id") String storyId);

    /**
     * Sends no file or body, only the club id, and receives a ResponseUploadUrl. The path is
     * relative to the base URL.
     */
    @POST("imapi-node/api/v1/club/operator/cover/{clubId}")
    Single<GeneralResponse<ResponseUploadUrl>>
    uploadClubCover(@Path("clubId") String clubId);

    // delete story by story_id instead of recording_id
    @DELETE("/imapi-node/api/v1/club/story/{club_id}/delete")
    Single<GeneralResponse<DeleteStoryInfo>>
    deleteStoryById(@Path("club_id") String clubId,
                    @Query("story_id") String storyId);

    /**
     * Applying to join uses the user path, while approval of the application goes through
     * ClubApplicationApi's admin path.
     */
    @POST("/imapi-node/api/v1/club/user/application/{club_id}")
    Single<GeneralResponse<JoinClubInfo>> applyToJoinClub(@Path("club_id") String clubId);

    /**
     * Deletion is a POST to a relative deleted path, not an HTTP DELETE, and it returns a
     * ClubInfo.
     */
    @POST("imapi-node/api/v1/club/operator/deleted/{clubId}")
    Single<GeneralResponse<ClubInfo>> deleteClub(@Path("clubId") String clubId);
}
