/*
 * Guards the response to setting a story on top. A null response or null data throws a
 * NullPointerException, which ends the Rx stream. Otherwise validate() runs and the response comes
 * back unchanged, so the presenter can read data without its own null check.
 */
package com.belraren.mobile.ui.club.detail;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.club.ClubOnTopResult;

public final class OnTopResultFilter implements io.reactivex.functions.Function<GeneralResponse
		<ClubOnTopResult>, GeneralResponse<ClubOnTopResult>> {


	public static final OnTopResultFilter INSTANCE = new OnTopResultFilter();

	private OnTopResultFilter() {

	}

	@Override
	public GeneralResponse<ClubOnTopResult> apply(
			GeneralResponse<ClubOnTopResult> response) throws Exception {
		if (response == null || response.data == null) {
			throw new NullPointerException();
		}
		response.validate();
		return response;
	}
}
