package com.belraren.mobile.ui.club.trend;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.club.StoryInfo;

import io.reactivex.Single;

/**
 * Source of story wall pages; page numbers start at 1.
 */
public interface StoryRepository {

    /**
     * Gets the story list.
     * @param page starts from 1.
     * @return the story list
     */
    Single<GeneralResponse<StoryInfo>> fetchStory(int page);
}
