/*
 * Checks a single-story response in ClubRepository's map step. A null response or null data
 * throws, failing the Single before the presenter sees it. Otherwise validate() runs and the same
 * response is returned.
 */
package com.belraren.mobile.ui.club.detail;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.club.SingleStoryInfo;

/**
 * 校验是否有异常
 */
public final class SingleStoryFilter implements io.reactivex.functions.Function<GeneralResponse<SingleStoryInfo>,
		GeneralResponse<SingleStoryInfo>> {

	public static final SingleStoryFilter INSTANCE = new SingleStoryFilter();

	private SingleStoryFilter() {

	}

	@Override
	public GeneralResponse<SingleStoryInfo> apply(
			GeneralResponse<SingleStoryInfo> response)
			throws Exception {
		if (response == null || response.data == null) {
			throw new NullPointerException();
		}
		response.validate();
		return response;
	}
}
