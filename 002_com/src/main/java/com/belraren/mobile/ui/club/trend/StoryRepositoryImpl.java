/*
 * Serves story pages by creating the ClubStoryApi Retrofit service from RetrofitClient on each
 * call and requesting the given page number.
 */
package com.belraren.mobile.ui.club.trend;

import app.net.RetrofitClient;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.club.StoryInfo;
import com.belraren.mobile.ui.club.api.ClubStoryApi;

import io.reactivex.Single;

public class StoryRepositoryImpl implements StoryRepository {

    @Override
    public Single<GeneralResponse<StoryInfo>> fetchStory(int page) {
        return RetrofitClient.getRetrofit().create(ClubStoryApi.class).getStoryWall(page);
    }
}
