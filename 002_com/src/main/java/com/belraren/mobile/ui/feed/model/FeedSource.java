package com.belraren.mobile.ui.feed.model;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.personal.FeedListData;

import io.reactivex.i0;

/**
 * Each call returns one page of feed data. What page means is left to each source.
 */
public interface FeedSource {
    i0<GeneralResponse<FeedListData>> getFeed(int page);
}
