/*
 * Implements the category story fetch by forwarding the category id, page and limit unchanged to
 * ClubStoryApi.getCategoryStoryWall.
 */
package com.belraren.mobile.ui.club.category.wall;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.club.StoryInfo;
import com.belraren.mobile.ui.club.api.ClubStoryApi;

import app.net.RetrofitClient;

import io.reactivex.Single;

public class CategoryStoryRepositoryImpl implements CategoryStoryRepository {
    @Override
    public Single<GeneralResponse<StoryInfo>> getCategoryStories(String categoryId,
                                                             int page, int limit) {
        // Creates a ClubStoryApi proxy from RetrofitClient on every call. The request is made only
        // when the returned Single is subscribed.
        return RetrofitClient.getRetrofit().create(ClubStoryApi.class)
                .getCategoryStoryWall(categoryId, page, limit);
    }
}
