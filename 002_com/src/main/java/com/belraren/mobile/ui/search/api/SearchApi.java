/*
 * Retrofit interface for the search backend: six category searches that each take the keyword q, a
 * page number and a page size and return a Single of a GeneralResponse around that category's
 * model, plus a trending call with no parameters. Each method only describes a request; the HTTP
 * call happens when the returned Single is subscribed.
 */
package com.belraren.mobile.ui.search.api;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.search.SearchAllInfo;
import com.belraren.mobile.model.search.SearchClubInfo;
import com.belraren.mobile.model.search.SearchSongInfo;
import com.belraren.mobile.model.search.SearchTopicInfo;
import com.belraren.mobile.model.search.SearchUserInfo;
import com.belraren.mobile.model.search.SearchVideoInfo;
import com.belraren.mobile.model.search.TrendInfo;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SearchApi {

    /**
     * All six searches send the same three query keys. Retrofit URL-encodes q, while page and
     * page_size go out unchanged, so page numbering is the caller's choice.
     */
    @GET("/search/all")
    Single<GeneralResponse<SearchAllInfo>> searchAll(@Query("q") String q, @Query("page") int page, @Query("page_size") int page_size);

    @GET("/search/recording")
    Single<GeneralResponse<SearchVideoInfo>> searchRecording(@Query("q") String q, @Query("page") int page, @Query("page_size") int page_size);

    @GET("/search/user")
    Single<GeneralResponse<SearchUserInfo>> searchUser(@Query("q") String q, @Query("page") int page, @Query("page_size") int page_size);

    @GET("/search/club")
    Single<GeneralResponse<SearchClubInfo>> searchClub(@Query("q") String q, @Query("page") int page, @Query("page_size") int page_size);

    @GET("/search/topic")
    Single<GeneralResponse<SearchTopicInfo>> searchTopic(@Query("q") String q, @Query("page") int page, @Query("page_size") int page_size);

    @GET("/search/song")
    Single<GeneralResponse<SearchSongInfo>> searchSong(@Query("q") String q, @Query("page") int page, @Query("page_size") int page_size);

    /**
     * 热门搜索
     */
    @GET("/v2/search/trending-topic")
    Single<GeneralResponse<TrendInfo>> getTrendingTopic();
}
