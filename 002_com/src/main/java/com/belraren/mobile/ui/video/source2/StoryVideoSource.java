/*
 * Supplies StoryLoader with its request: fetchStory on a StoryRepositoryImpl, keyed by
 * currentIndex rather than pageNumber. The constructor passes 18 and 3 to StoryLoader.
 */
package com.belraren.mobile.ui.video.source2;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.club.StoryInfo;
import com.belraren.mobile.ui.club.trend.StoryRepositoryImpl;

import io.reactivex.Single;

public class StoryVideoSource extends StoryLoader {

	private StoryRepositoryImpl storyApi = new StoryRepositoryImpl();

	StoryVideoSource() {
		super(18, 3);
	}

	@Override
	protected Single<GeneralResponse<StoryInfo>> requestStories() {

		return storyApi.fetchStory(currentIndex);
	}
}
