/*
 * Fetches the category feed for the feed type fixed at construction, creating CategoryRepository
 * lazily on the first request. The page argument is never used, so every call asks for the same
 * feed regardless of page.
 */
package com.belraren.mobile.ui.feed.model;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.personal.FeedListData;

import app.repository.CategoryRepository;

import io.reactivex.Single;

public class UserFeedSource extends BaseFeedSource {
    private int feedType;
    private CategoryRepository feedApi;

    public UserFeedSource(int feedType) {
        this.feedType = feedType;
    }

    @Override
    public Single<GeneralResponse<FeedListData>> getFeed(int page) {
        if(feedApi == null) {
            feedApi = new CategoryRepository();
        }

        return feedApi.fetchCategoryFeed(feedType);
    }
}
