package com.belraren.mobile.ui.place.api;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.place.PlaceCollectionInfo;
import com.belraren.mobile.model.place.PlaceDetailInfo;
import com.belraren.mobile.model.place.PlaceSearchInfo;
import com.belraren.mobile.model.place.PlaceVideoInfo;

import io.reactivex.i0;

import retrofit2.y.b_2;
import retrofit2.y.f_2;
import retrofit2.y.o;
import retrofit2.y.s;
import retrofit2.y.t;

/**
 * Retrofit endpoints for place search, collections, place detail and per-place recordings. Paged
 * variants add page and page_size as query parameters.
 */
public interface PlaceApi {

    interface PlaceApiFlags {
        int FLAG_FIRST = 0;
        int FLAG_SECOND = 1;
    }

    @f_2("/imapi-node/api/v1/geography/nearby/places")
    i0<GeneralResponse<PlaceSearchInfo>> fetchNearbyPlaces();

    @f_2("/imapi-node/api/v1/geography/collections")
    i0<GeneralResponse<PlaceCollectionInfo>> fetchCollections(
            @t("page") int page);

    @f_2("/imapi-node/api/v1/geography/collections")
    i0<GeneralResponse<PlaceCollectionInfo>> fetchCollectionsPage(
            @t("page") int page,
            @t("page_size") int page_size);

    @f_2("/imapi-node/api/v1/geography/keyword/places")
    i0<GeneralResponse<PlaceSearchInfo>> searchPlaces(
            @t("keyword") String keyword);

    /**
     * placeId is substituted into the path, and flag is sent as the sortBy query parameter.
     */
    @f_2("/imapi-node/api/v1/geography/{placeId}/recordings")
    i0<GeneralResponse<PlaceVideoInfo>> fetchPlaceVideos(@s("placeId") String placeId, @t("sortBy") int flag);

    @f_2("/imapi-node/api/v1/geography/{placeId}/recordings")
    i0<GeneralResponse<PlaceVideoInfo>> fetchPlaceVideosPage(@s("placeId") String placeId,
                                                         @t("page") int page,
                                                         @t("sortBy") int flag);

    @f_2("/imapi-node/api/v1/geography/{placeId}/recordings")
    i0<GeneralResponse<PlaceVideoInfo>> fetchPlaceVideosPageSize(@s("placeId") String placeId,
                                                             @t("page") int page,
                                                             @t("page_size") int pageSize,
                                                             @t("sortBy") int flag);

    /**
     * Coordinates are passed as strings, so the caller decides how they are formatted.
     */
    @f_2("/imapi-node/api/v1/geography/nearby/places")
    i0<GeneralResponse<PlaceSearchInfo>> fetchNearbyPlacesAt(
            @t("lat") String lat,
            @t("lng") String lng);

    @f_2("/imapi-node/api/v1/geography/keyword/places")
    i0<GeneralResponse<PlaceSearchInfo>> searchPlacesAt(
            @t("keyword") String keyword,
            @t("lat") String lat,
            @t("lng") String lng);

    /**
     * Same path as fetchCollections but sent without a page parameter.
     */
    @f_2("/imapi-node/api/v1/geography/collections")
    i0<GeneralResponse<PlaceCollectionInfo>> fetchMyCollections();

    @f_2("/imapi-node/api/v1/geography/detail/{placeId}")
    i0<GeneralResponse<PlaceDetailInfo>> fetchPlaceDetail(
            @s("placeId") String placeId);

    /**
     * Remove and add share one path and differ only in the request annotation.
     */
    @b_2("/imapi-node/api/v1/geography/collection/{placeId}")
    io.reactivex.a removeCollection(
            @s("placeId") String placeId);

    @o("/imapi-node/api/v1/geography/collection/{placeId}")
    io.reactivex.a addCollection(
            @s("placeId") String placeId);

}
