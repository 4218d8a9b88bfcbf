/*
 * Declares the club-admin Retrofit calls for handling requests to join a club. Each method maps to
 * one HTTP request and returns an RxJava Single wrapping a GeneralResponse. getClubApplications
 * lists applications one page at a time. The other two methods act on one application, addressed
 * by the club id and the application id together.
 */
package com.belraren.mobile.ui.club.api;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.club.ApproveClubApplicationResult;
import com.belraren.mobile.model.club.ClubMemberList;
import com.belraren.mobile.model.club.RejectClubApplicationResult;

import io.reactivex.Single;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ClubApplicationApi {

    @GET("/imapi-node/api/v1/club/admin/{club_id}/application")
    Single<GeneralResponse<ClubMemberList>> getClubApplications(@Path("club_id") String clubId,
                                                            @Query("page") int page);

    @POST("/imapi-node/api/v1/club/admin/{club_id}/application/{application_id}")
    Single<GeneralResponse<ApproveClubApplicationResult>>
    approveApplication(@Path("club_id")String clubId,
                       @Path("application_id")String appId);

    /**
     * Rejection is a DELETE on the same path that approval POSTs to. The black_list flag is sent
     * as an int query parameter with whatever value the caller passes.
     */
    @DELETE("/imapi-node/api/v1/club/admin/{club_id}/application/{application_id}")
    Single<GeneralResponse<RejectClubApplicationResult>>
    rejectApplication(@Path("club_id")String clubId,
                      @Path("application_id")String appId,
                      @Query("black_list")int blackList);

}
