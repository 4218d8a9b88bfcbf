package com.belraren.mobile.ui.club.category.wall;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.club.StoryInfo;

import io.reactivex.i0;

/**
 * Source of one page of a category's stories; the caller tracks which page.
 */
public interface CategoryStoryRepository {
    i0<GeneralResponse<StoryInfo>> getCategoryStories(String categoryId,
                                                      int page, int limit);
}
