/*
 * Declares Retrofit endpoints for the discovery screen as RxJava types, each wrapping its model in
 * a GeneralResponse. Six return a Single that emits once; getTopic returns an Observable.
 */
package com.belraren.mobile.ui.web.api;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.discovery.BannerResult;
import com.belraren.mobile.model.discovery.DiscoverTopicResult;
import com.belraren.mobile.model.discovery.MainBoardResult;
import com.belraren.mobile.model.discovery.SubBoard;
import com.belraren.mobile.model.topic.TopicItemInfo;
import com.belraren.mobile.model.video.RankData;

import io.reactivex.Observable;
import io.reactivex.Single;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Discovery REST calls: the banners, topics and boards of the discovery page
 * (app.repository.DiscoveryApi), the hot-video rankings (GalleryLoader) and one topic for a
 * record link (JumpLinkUtils.openTopic).
 */
public interface DiscoverApi {

    @GET("/discover/banner")
    Single<GeneralResponse<BannerResult>> getBanner(@Query("type") int type);

    @GET("/discover/topics")
    Single<GeneralResponse<DiscoverTopicResult>> getTopics(@Query("position") int position, @Query("page_size") int pageSize);

    @GET("/discover/sub_board")
    Single<GeneralResponse<SubBoard>> getSubBoard();

    @GET("/discover/main_board")
    Single<GeneralResponse<MainBoardResult>> getMainBoard();

    /**
     * Same path as getHotVideos but without the board parameter, so the server receives only
     * range.
     */
    @GET("/discover/hot")
    Single<GeneralResponse<RankData>> getHotVideosByRange(@Query("range") String range);

    @GET("/discover/hot")
    Single<GeneralResponse<RankData>> getHotVideos(@Query("range") String range, @Query("board") String board);

    /**
     * Retrofit substitutes topicId into the path and URL-encodes it by default.
     */
    @GET("/topic/{topic_id}")
    Observable<GeneralResponse<TopicItemInfo>> getTopic(@Path("topic_id") String topicId);
}
