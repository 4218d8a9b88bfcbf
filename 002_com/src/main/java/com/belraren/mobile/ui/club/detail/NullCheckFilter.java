/*
 * Fails a story-list stream when the response or its data is null, and otherwise passes the
 * response through unchanged. Unlike the other filters it does not call validate(), so it adds
 * only the null check.
 */
package com.belraren.mobile.ui.club.detail;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.club.StoryInfo;

public final class NullCheckFilter implements io.reactivex.functions.Function<GeneralResponse<StoryInfo>,
		GeneralResponse<StoryInfo>> {


	public static final NullCheckFilter INSTANCE = new NullCheckFilter();

	private NullCheckFilter() {

	}

	@Override
	public GeneralResponse<StoryInfo> apply(GeneralResponse<StoryInfo>
			                                          response) throws Exception {
		if (response == null || response.data == null) {
			throw new NullPointerException();
		}
		return response;
	}

}
