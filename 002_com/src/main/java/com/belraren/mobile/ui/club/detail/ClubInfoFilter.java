/*
 * Rejects an unusable club-info response inside an RxJava map step. A null response or null data
 * throws a NullPointerException with a message, and any exception from validate() also fails the
 * stream. Otherwise the same response object is passed through unchanged.
 */
package com.belraren.mobile.ui.club.detail;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.club.ClubInfo;

import io.reactivex.functions.Function;

/**
 * 校验是否有异常
 */
public final class ClubInfoFilter implements Function<GeneralResponse<ClubInfo>,
		GeneralResponse<ClubInfo>> {


	/**
	 * A single shared instance is enough because the filter keeps no state.
	 */
	public static final ClubInfoFilter INSTANCE = new ClubInfoFilter();

	private ClubInfoFilter() {

	}

	@Override
	public GeneralResponse<ClubInfo> apply(GeneralResponse<ClubInfo> clubInfoGeneralResponse) throws Exception {
		if (clubInfoGeneralResponse == null || clubInfoGeneralResponse.data == null) {
			throw new NullPointerException("club info is null");
		}
		clubInfoGeneralResponse.validate();
		return clubInfoGeneralResponse;
	}
}
