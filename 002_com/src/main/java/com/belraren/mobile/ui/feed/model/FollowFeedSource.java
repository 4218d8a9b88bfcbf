/*
 * Loads a feed page by creating PersonalApi from the shared Retrofit instance on each call and
 * returning its getFolloweeRecordingsByPage Single, passing the page number through unchanged.
 */
package com.belraren.mobile.ui.feed.model;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.personal.FeedListData;
import com.belraren.mobile.ui.personal.PersonalApi;

import app.net.RetrofitClient;

import io.reactivex.Single;

public class FollowFeedSource extends BaseFeedSource {

    @Override
    public Single<GeneralResponse<FeedListData>> getFeed(int page) {
        return RetrofitClient
                .getRetrofit()
                .create(PersonalApi.class)
                .getFolloweeRecordingsByPage(page);
    }
}
