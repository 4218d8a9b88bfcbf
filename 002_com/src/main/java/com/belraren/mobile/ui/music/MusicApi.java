package com.belraren.mobile.ui.music;

import com.belraren.mobile.model.music.MusicListData;
import com.belraren.mobile.model.music.MusicSearchData;
import com.belraren.mobile.model.music.PopularMusic;

import java.util.List;

import com.belraren.library.http.response.GeneralResponse;
import io.reactivex.Observable;
import io.reactivex.Single;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Songs for the music picker and the music pages: all songs with their tags, the user's
 * collected songs, the songs of a tag, search, the top list, and collect / uncollect.
 */
public interface MusicApi {

    @GET("/songs")
    Observable<GeneralResponse<MusicListData>> fetchAllSongs(@Query("page") int page);

    /** The songs the user collected. */
    @GET("/songs/collections")
    Observable<GeneralResponse<MusicListData>> fetchSongLists(@Query("page") int page);

    @GET("/songs/tag/{tag_id}")
    Observable<GeneralResponse<MusicListData>> fetchTagSongs(@Path("tag_id") String tagId, @Query("page") int page);

    @GET("/search/song")
    Observable<GeneralResponse<MusicSearchData>> searchSongs(@Query("q") String q, @Query("page") int page, @Query("page_size") int pageSize);

    @GET("/songs/top")
    Single<GeneralResponse<List<PopularMusic>>> fetchTopSongs();

    @POST("/song/{song_id}/collect")
    Observable<GeneralResponse<Object>> collectMusic(@Path("song_id") String songId);

    @DELETE("/song/{song_id}/collect")
    Observable<GeneralResponse<Object>> cancelCollectMusic(@Path("song_id") String songId);

    @DELETE("/song/{song_id}/collect")
    Observable<GeneralResponse<Object>> uncollectMusic(@Path("song_id") String songId);
}
