/*
 * Declares the club-admin Retrofit calls that read a club's blacklist page by page and remove one
 * user from it. Both return an RxJava Single of GeneralResponse.
 */
package com.belraren.mobile.ui.club.api;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.club.ClubBlackList;

import io.reactivex.Single;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ClubBlacklistApi {

    /**
     * Unlike the application list, this call takes an explicit limit query alongside the page
     * number.
     */
    @GET("/imapi-node/api/v1/club/admin/{club_id}/blacklist")
    Single<GeneralResponse<ClubBlackList>> getBlacklist(@Path("club_id") String clubId,
                                                    @Query("page") int page,
                                                    @Query("limit") int limit);

    /**
     * The user is addressed by a path segment, and the response payload is typed as a plain
     * String.
     */
    @DELETE("/imapi-node/api/v1/club/admin/{club_id}/blacklist/{user_id}")
    Single<GeneralResponse<String>> removeFromBlacklist(@Path("club_id") String clubId,
                                                    @Path("user_id") String userId);

}
