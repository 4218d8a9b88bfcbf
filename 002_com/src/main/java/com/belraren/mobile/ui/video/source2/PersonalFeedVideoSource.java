/*
 * Feed loader with type 11 and cache category 1 whose request asks PersonalApi for the feed page
 * at the current pageNumber; FeedListVideoSource handles the response and caching.
 */
package com.belraren.mobile.ui.video.source2;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.personal.FeedListData;
import com.belraren.mobile.ui.personal.PersonalApi;

import app.net.RetrofitClient;

import io.reactivex.Single;

class PersonalFeedVideoSource extends FeedListVideoSource {
	PersonalFeedVideoSource() {
		super(11, 1);
	}

	@Override
	Single<GeneralResponse<FeedListData>> request() {
		return RetrofitClient.getRetrofit().create(PersonalApi.class)
				.getFeedList(pageNumber);
	}
}
