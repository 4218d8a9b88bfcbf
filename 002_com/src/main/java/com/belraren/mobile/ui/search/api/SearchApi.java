package com.belraren.mobile.ui.search.api;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.search.SearchAllInfo;
import com.belraren.mobile.model.search.SearchClubInfo;
import com.belraren.mobile.model.search.SearchSongInfo;
import com.belraren.mobile.model.search.SearchTopicInfo;
import com.belraren.mobile.model.search.SearchUserInfo;
import com.belraren.mobile.model.search.SearchVideoInfo;
import com.belraren.mobile.model.search.TrendInfo;

import io.reactivex.i0;

import retrofit2.y.f_2;
import retrofit2.y.t;

/**
 * Endpoints behind the search screens. Every call's result is a GeneralResponse that wraps the
 * typed result model for that endpoint.
 */
public interface SearchApi {

    /**
     * Every search endpoint takes the same three parameters: the query text q, the page number and
     * page_size.
     */
    @f_2("/search/all")
    i0<GeneralResponse<SearchAllInfo>> searchAll(@t("q") String q, @t("page") int page, @t("page_size") int page_size);

    @f_2("/search/recording")
    i0<GeneralResponse<SearchVideoInfo>> searchRecording(@t("q") String q, @t("page") int page, @t("page_size") int page_size);

    @f_2("/search/user")
    i0<GeneralResponse<SearchUserInfo>> searchUser(@t("q") String q, @t("page") int page, @t("page_size") int page_size);

    @f_2("/search/club")
    i0<GeneralResponse<SearchClubInfo>> searchClub(@t("q") String q, @t("page") int page, @t("page_size") int page_size);

    @f_2("/search/topic")
    i0<GeneralResponse<SearchTopicInfo>> searchTopic(@t("q") String q, @t("page") int page, @t("page_size") int page_size);

    @f_2("/search/song")
    i0<GeneralResponse<SearchSongInfo>> searchSong(@t("q") String q, @t("page") int page, @t("page_size") int page_size);

    /**
     * 热门搜索
     */
    @f_2("/v2/search/trending-topic")
    i0<GeneralResponse<TrendInfo>> getTrendingTopic();
}
