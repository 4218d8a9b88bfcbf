/*
 * Declares Retrofit endpoints for places under one geography path on the server: nearby and
 * keyword search, saved collections, a place's recordings, place detail, and adding or removing a
 * saved place. Each read returns a Single of GeneralResponse wrapping a model type, while the two
 * collection writes return a Completable with no body. Several methods share a path and differ
 * only in which query parameters they send. As with any Retrofit interface, no request is made
 * until the returned Single or Completable is subscribed.
 */
package com.belraren.mobile.ui.place.api;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.place.PlaceCollectionInfo;
import com.belraren.mobile.model.place.PlaceDetailInfo;
import com.belraren.mobile.model.place.PlaceSearchInfo;
import com.belraren.mobile.model.place.PlaceVideoInfo;

import io.reactivex.Single;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PlaceApi {

    interface PlaceApiFlags {
        int FLAG_FIRST = 0;
        int FLAG_SECOND = 1;
    }

    @GET("/imapi-node/api/v1/geography/nearby/places")
    Single<GeneralResponse<PlaceSearchInfo>> fetchNearbyPlaces();

    /**
     * Same path as fetchCollectionsPage and fetchMyCollections; this one sends page only, and
     * fetchMyCollections sends no query at all.
     */
    @GET("/imapi-node/api/v1/geography/collections")
    Single<GeneralResponse<PlaceCollectionInfo>> fetchCollections(
            @Query("page") int page);

    @GET("/imapi-node/api/v1/geography/collections")
    Single<GeneralResponse<PlaceCollectionInfo>> fetchCollectionsPage(
            @Query("page") int page,
            @Query("page_size") int page_size);

    @GET("/imapi-node/api/v1/geography/keyword/places")
    Single<GeneralResponse<PlaceSearchInfo>> searchPlaces(
            @Query("keyword") String keyword);

    /**
     * The three recordings methods share a path; flag is always sent as sortBy, and page and
     * page_size are added only by the longer variants.
     */
    @GET("/imapi-node/api/v1/geography/{placeId}/recordings")
    Single<GeneralResponse<PlaceVideoInfo>> fetchPlaceVideos(@Path("placeId") String placeId, @Query("sortBy") int flag);

    @GET("/imapi-node/api/v1/geography/{placeId}/recordings")
    Single<GeneralResponse<PlaceVideoInfo>> fetchPlaceVideosPage(@Path("placeId") String placeId,
                                                         @Query("page") int page,
                                                         @Query("sortBy") int flag);

    @GET("/imapi-node/api/v1/geography/{placeId}/recordings")
    Single<GeneralResponse<PlaceVideoInfo>> fetchPlaceVideosPageSize(@Path("placeId") String placeId,
                                                             @Query("page") int page,
                                                             @Query("page_size") int pageSize,
                                                             @Query("sortBy") int flag);

    /**
     * Coordinates are strings placed in the query as given, so their formatting is up to the
     * caller.
     */
    @GET("/imapi-node/api/v1/geography/nearby/places")
    Single<GeneralResponse<PlaceSearchInfo>> fetchNearbyPlacesAt(
            @Query("lat") String lat,
            @Query("lng") String lng);

    @GET("/imapi-node/api/v1/geography/keyword/places")
    Single<GeneralResponse<PlaceSearchInfo>> searchPlacesAt(
            @Query("keyword") String keyword,
            @Query("lat") String lat,
            @Query("lng") String lng);

    @GET("/imapi-node/api/v1/geography/collections")
    Single<GeneralResponse<PlaceCollectionInfo>> fetchMyCollections();

    @GET("/imapi-node/api/v1/geography/detail/{placeId}")
    Single<GeneralResponse<PlaceDetailInfo>> fetchPlaceDetail(
            @Path("placeId") String placeId);

    /**
     * DELETE and POST on the same path remove or add one place; the Completable signals only
     * success or failure.
     */
    @DELETE("/imapi-node/api/v1/geography/collection/{placeId}")
    io.reactivex.Completable removeCollection(
            @Path("placeId") String placeId);

    @POST("/imapi-node/api/v1/geography/collection/{placeId}")
    io.reactivex.Completable addCollection(
            @Path("placeId") String placeId);

}
