/*
 * Declares the Retrofit calls for a club's membership: listing and recommending members, inviting
 * them, resending or cancelling invitations, removing members, changing roles and counting pending
 * applications. The paths fall into three groups (admin, operator and user), each chosen per call.
 * Every method returns an RxJava Single wrapping a GeneralResponse.
 */
package com.belraren.mobile.ui.club.api;

import com.alibaba.fastjson.JSONObject;
import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.club.ApplicationCountInfo;
import com.belraren.mobile.model.club.ClubInvitationInfo;
import com.belraren.mobile.model.club.ClubMemberList;
import com.belraren.mobile.model.club.DeleteClubMemberResult;
import com.belraren.mobile.model.club.InviteMemberResult;
import com.belraren.mobile.model.club.RecommendClubMemberList;
import com.belraren.mobile.model.club.ResignClubAdminResult;
import com.belraren.mobile.model.club.UpdateMemberRoleResult;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ClubMemberApi {
    /**
     * Takes only the club id and sends no body. It acts on the signed-in account rather than on a
     * named user.
     */
    @POST("/imapi-node/api/v1/club/admin/{club_id}/cancel_staff")
    Single<GeneralResponse<ResignClubAdminResult>> resignAdmin(@Path("club_id")String clubId);

    /**
     * Members are listed under the operator path, while member changes below go through the admin
     * path.
     */
    @GET("/imapi-node/api/v1/club/operator/{club_id}/members")
    Single<GeneralResponse<ClubMemberList>> getClubMembers(@Path("club_id") String clubId,
                                   @Query("page")int page);

    // member related
    @GET("/imapi-node/api/v1/club/user/invitation/recommend")
    Single<GeneralResponse<RecommendClubMemberList>>
    getRecommendedMembers(@Query("club_id") String clubId,
                          @Query("page") int page,
                          @Query("limit") int pageSize,
                          @Query("type") int type);

    /**
     * Returns RecommendClubMemberList.Content, the nested type, not the whole
     * RecommendClubMemberList that getRecommendedMembers returns. Callers therefore handle two
     * different shapes.
     */
    @GET("/imapi-node/api/v1/club/user/invitation/recommend/search")
    Single<GeneralResponse<RecommendClubMemberList.Content>>
    searchRecommendedMembers(@Query("club_id") String clubId,
                          @Query("page") int page,
                          @Query("limit") int pageSize,
                          @Query("q") String searchKey);

    /**
     * The body is a fastjson JSONObject that the caller builds. This interface does not fix its
     * fields.
     */
    @POST("/imapi-node/api/v1/club/user/invitation/{club_id}")
    Single<GeneralResponse<InviteMemberResult>>
    inviteMembers(@Path("club_id")String clubId,
                  @Body JSONObject postBody);

    @POST("/imapi-node/api/v1/club/admin/{club_id}/invitation/{invitation_id}")
    Single<GeneralResponse<ClubInvitationInfo>>
    resendInvitation(@Path("club_id")String clubId,
                     @Path("invitation_id")String invitationId);

    /**
     * Carries the same int black_list query parameter as rejectApplication in ClubApplicationApi.
     */
    @DELETE("/imapi-node/api/v1/club/admin/{club_id}/members/{user_id}")
    Single<GeneralResponse<DeleteClubMemberResult>>
    removeMember(@Path("club_id")String clubId,
                 @Path("user_id")String userId,
                 @Query("black_list") int blackList);

    @DELETE("/imapi-node/api/v1/club/admin/{club_id}/invitation/{invitation_id}")
    Single<GeneralResponse<ClubInvitationInfo>>
    cancelInvitation(@Path("club_id")String clubId,
            @Path("invitation_id")String invitationId);

    /**
     * Both the target user and the set_staff int travel as query parameters on a POST to the
     * members path, not as path segments or a body.
     */
    @POST("/imapi-node/api/v1/club/admin/{club_id}/members")
    Single<GeneralResponse<UpdateMemberRoleResult>>
    updateMemberRole(@Path("club_id")String clubId,
                     @Query("operated_user_id") String userId,
                     @Query("set_staff") int isStaff);

    /**
     * The path ends with a trailing slash, which Retrofit keeps in the request URL.
     */
    @GET("/imapi-node/api/v1/club/admin/{club_id}/application_count/")
    Single<GeneralResponse<ApplicationCountInfo>>
    getApplicationCount(@Path("club_id")String clubId);
}
