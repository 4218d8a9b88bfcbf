/*
 * Feed-list source of loader type 17 that requests the category feed keyed by currentIndex, the
 * index VideoLoader read from the shared VideoDataSource.
 */
package com.belraren.mobile.ui.video.source2;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.personal.FeedListData;

import app.repository.CategoryRepository;

import io.reactivex.Single;

public class FeedLoader extends FeedListVideoSource {
    private CategoryRepository feedApi = new CategoryRepository();

    FeedLoader() {
        super(17, 2);
    }

    @Override
    Single<GeneralResponse<FeedListData>> request() {
        return feedApi.fetchCategoryFeed(currentIndex);
    }
}
