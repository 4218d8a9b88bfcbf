/*
 * Declares Retrofit GET endpoints for song, faceu and topic details and for their recording lists.
 * Each id fills its path segment, and page and sort arguments go out as query parameters. Detail
 * calls return one collection and recording calls return one page of info, each wrapped in
 * GeneralResponse.
 */
package com.belraren.mobile.ui.topic.api;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.topic.FaceuCollection;
import com.belraren.mobile.model.topic.FaceuInfo;
import com.belraren.mobile.model.topic.MusicInfo;
import com.belraren.mobile.model.topic.SongCollection;
import com.belraren.mobile.model.topic.TopicCollection;
import com.belraren.mobile.model.topic.TopicInfo;

import io.reactivex.Single;
import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TopicApi {

    /**
     * The {song_id} placeholder is filled from songID, which Retrofit URL-encodes as a path
     * segment.
     */
    @GET("/song/{song_id}/details")
    Observable<GeneralResponse<SongCollection>> getSongCollection(@Path("song_id") String songID);

    @GET("/faceu/{faceu_id}/details")
    Observable<GeneralResponse<FaceuCollection>> getFaceuCollection(@Path("faceu_id") String faceuID);

    /**
     * This call returns Single, while the others return Observable.
     */
    @GET("/topic/{topic_id}/details")
    Single<GeneralResponse<TopicCollection>> getTopicCollection(@Path("topic_id") String topicID);

    /**
     * The page size of 20 is fixed in the relative URL, and page and sortBy are appended after it.
     * For example, topic id abc with page 2 and sortBy 1 gives
     * /topic/abc/recordings?page_size=20&page=2&sortBy=1.
     */
    @GET("/topic/{topic_id}/recordings?page_size=20")
    Observable<GeneralResponse<TopicInfo>> getTopicRecordings(@Path("topic_id") String topicId, @Query("page") int page, @Query("sortBy") int sortBy);

    /**
     * The size argument is appended as a second page_size parameter after the fixed page_size=7 in
     * the URL, so the request carries both values.
     */
    @GET("/topic/{topic_id}/recordings?page_size=7")
    Observable<GeneralResponse<TopicInfo>> getTopicRecordingsPaged(@Path("topic_id") String topicID, @Query("page") int page, @Query("sortBy") int sortBy, @Query("page_size") int size);

    @GET("/topic/{topic_id}/recordings?page_size=20")
    Observable<GeneralResponse<TopicInfo>> getTopicRecordingsByPage(@Path("topic_id") String topicID, @Query("page") int page);

    @GET("/song/{song_id}/recordings?page_size=20")
    Observable<GeneralResponse<MusicInfo>> getSongRecordings(@Path("song_id") String songID, @Query("page") int page);

    /**
     * Same request as getSongRecordings, with a sortBy query parameter added.
     */
    @GET("/song/{song_id}/recordings?page_size=20")
    Observable<GeneralResponse<MusicInfo>> getSongRecordingsSorted(@Path("song_id") String songID, @Query("page") int page, @Query("sortBy") int sortBy);

    @GET("/faceu/{faceu_id}/recordings?page_size=20")
    Observable<GeneralResponse<FaceuInfo>> getFaceuRecordings(@Path("faceu_id") String faceuID, @Query("page") int page, @Query("sortBy") int sortBy);

}
