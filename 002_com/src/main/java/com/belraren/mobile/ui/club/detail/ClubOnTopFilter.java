/*
 * Checks the response to removing a story's on-top state before the presenter reads it. A null
 * response or null data throws a NullPointerException with no message, which ends the Rx stream
 * with an error. Otherwise validate() runs and the response is returned as is, so data is non-null
 * downstream.
 */
package com.belraren.mobile.ui.club.detail;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.club.ClubOnTopResult;

public final class ClubOnTopFilter implements io.reactivex.functions.Function<GeneralResponse
		<ClubOnTopResult>, GeneralResponse<ClubOnTopResult>> {


	public static final ClubOnTopFilter INSTANCE = new ClubOnTopFilter();

	private ClubOnTopFilter() {

	}

	@Override
	public GeneralResponse<ClubOnTopResult> apply(
			GeneralResponse<ClubOnTopResult> response) throws Exception {
		// Same checks as OnTopResultFilter. ClubRepository.cancelStoryOnTop uses this filter, while
		// setStoryOnTop uses the other one.
		if (response == null || response.data == null) {
			throw new NullPointerException();
		}
		response.validate();
		return response;
	}
}
