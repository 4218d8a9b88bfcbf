/*
 * Checks a page of club stories. A null response or null data throws a NullPointerException with a
 * message, and any exception from validate() fails the stream as well. Otherwise the response is
 * passed on unchanged for the presenter to convert into Story items.
 */
package com.belraren.mobile.ui.club.detail;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.club.StoryInfo;

/**
 * 校验是否有异常
 */
public final class StoryInfoFilter implements io.reactivex.functions.Function<GeneralResponse<StoryInfo>, GeneralResponse<StoryInfo>> {


	public static final StoryInfoFilter INSTANCE = new StoryInfoFilter();

	private StoryInfoFilter() {

	}

	@Override
	public GeneralResponse<StoryInfo> apply(GeneralResponse<StoryInfo> listGeneralResponse) throws Exception {
		if (listGeneralResponse == null || listGeneralResponse.data == null) {
			throw new NullPointerException("story info is null");
		}
		listGeneralResponse.validate();
		return listGeneralResponse;
	}
}
