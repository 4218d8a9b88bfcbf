/*
 * Retrofit endpoints for one video tag, each keyed by the tag id placed in the path.
 */
package com.belraren.mobile.ui.tag;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.tag.TagDetails;
import com.belraren.mobile.model.tag.TagWorksInfo;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * A video tag: its details and its videos, page by page.
 */
public interface TagApi {
    @GET("/tag/{tag_id}/details")
    Observable<GeneralResponse<TagDetails>> getDetails(@Path("tag_id") long tagId);

    /**
     * page, type and page_size are sent as query parameters. TagVideoListFragment asks from page 1
     * with type 12 and 21 videos a page.
     */
    @GET("/tag/{tag_id}/recordings")
    Observable<GeneralResponse<TagWorksInfo>> getWorks(@Path("tag_id") long tagId, @Query("page") int page,
                                                       @Query("type") int type, @Query("page_size") int pageSize);
}
