/*
 * Declares the Retrofit endpoints for follow suggestions, paged contact listing and contact
 * import. Each returns an Observable of a GeneralResponse wrapper.
 */
package com.belraren.mobile.ui.recommend;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.recommend.RecmdContactInfo;
import com.belraren.mobile.model.recommend.RecommendFollowInfo;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RecommendApi {

    @GET("/imapi-node/api/v1/user/follow/suggestions")
    Observable<GeneralResponse<RecommendFollowInfo>> fetchFollowSuggestions(
            @Query("author_id") String userId);

    @GET("/user/contacts/list")
    Observable<GeneralResponse<RecmdContactInfo>> fetchContacts(
            @Query("page") int page,
            @Query("page_size") int pageSize
    );

    /**
     * FormUrlEncoded sends contacts as a single form field, so the whole contact payload travels
     * as one string.
     */
    @FormUrlEncoded
    @POST("/user/contacts/import")
    Observable<GeneralResponse<String>> importContacts(
            @Field("contacts") String contacts
    );
}
