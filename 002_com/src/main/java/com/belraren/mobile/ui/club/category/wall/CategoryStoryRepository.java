/*
 * Abstraction for fetching one page of a category's story wall. CategoryWallPresenter calls it
 * without building Retrofit services itself.
 */
package com.belraren.mobile.ui.club.category.wall;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.club.StoryInfo;

import io.reactivex.Single;

public interface CategoryStoryRepository {
    Single<GeneralResponse<StoryInfo>> getCategoryStories(String categoryId,
                                                      int page, int limit);
}
