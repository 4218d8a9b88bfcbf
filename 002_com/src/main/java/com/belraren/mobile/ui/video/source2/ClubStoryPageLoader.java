/*
 * Story source with loader type 19 and cache slot 4 that asks the club repository for the current
 * page of stories.
 */
package com.belraren.mobile.ui.video.source2;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.club.StoryInfo;
import com.belraren.mobile.ui.club.detail.ClubRepository;

import io.reactivex.Single;

public class ClubStoryPageLoader extends StoryLoader {
    private ClubRepository clubApi;
    private String clubUserIdValue;

    ClubStoryPageLoader() {
        super(19, 4);
        clubApi = new ClubRepository();
        // Copies the source key that VideoLoader's constructor read from the shared
        // VideoDataSource.
        clubUserIdValue = userId;
    }

    @Override
    protected Single<GeneralResponse<StoryInfo>> requestStories() {
        return clubApi.getStories(clubUserIdValue, pageNumber);
    }
}
