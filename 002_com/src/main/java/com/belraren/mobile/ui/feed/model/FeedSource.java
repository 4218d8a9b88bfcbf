/*
 * Contract for loading one numbered page of feed data as a single network response.
 */
package com.belraren.mobile.ui.feed.model;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.personal.FeedListData;

import io.reactivex.Single;

public interface FeedSource {
    Single<GeneralResponse<FeedListData>> getFeed(int page);
}
