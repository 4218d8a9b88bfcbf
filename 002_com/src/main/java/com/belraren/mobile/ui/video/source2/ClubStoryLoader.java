/*
 * Story source for a club category wall, with loader type 20 and cache slot 5, asking for
 * PAGE_SIZE stories at the current page.
 */
package com.belraren.mobile.ui.video.source2;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.club.StoryInfo;
import com.belraren.mobile.ui.club.category.wall.CategoryStoryRepositoryImpl;

import io.reactivex.Single;

public class ClubStoryLoader extends StoryLoader {
    private CategoryStoryRepositoryImpl storyApi;
    private String clubUserId;

    ClubStoryLoader() {
        super(20, 5);
        storyApi = new CategoryStoryRepositoryImpl();
        // userId was already filled from the shared VideoDataSource key by VideoLoader's
        // constructor.
        clubUserId = userId;
    }

    @Override
    protected Single<GeneralResponse<StoryInfo>> requestStories() {
        return storyApi.getCategoryStories(clubUserId, pageNumber, PAGE_SIZE);
    }
}
