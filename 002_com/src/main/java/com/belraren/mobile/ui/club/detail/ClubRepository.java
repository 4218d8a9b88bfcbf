package com.belraren.mobile.ui.club.detail;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.club.ApplicationCountInfo;
import com.belraren.mobile.model.club.ClubInfo;
import com.belraren.mobile.model.club.ClubOnTopResult;
import com.belraren.mobile.model.club.ClubStoryOnTopQueryInfo;
import com.belraren.mobile.model.club.QuitClubInfo;
import com.belraren.mobile.model.club.ResignClubAdminResult;
import com.belraren.mobile.model.club.SingleStoryInfo;
import com.belraren.mobile.model.club.StoryInfo;
import com.belraren.mobile.ui.club.api.ClubMemberApi;
import com.belraren.mobile.ui.club.api.ClubStoryApi;

import app.net.RetrofitClient;
import app.repository.RetryWithDelay;

import io.reactivex.i0;
import io.reactivex.t0.o;

/**
 * Every call gets a ClubStoryApi or ClubMemberApi proxy from RetrofitClient and attaches a new
 * RetryWithDelay. It then adds a filter that turns a null or invalid response into an error.
 */
public class ClubRepository implements ClubService {

	@Override
	public i0<GeneralResponse<StoryInfo>> getStories(String clubId, int from) {
		return RetrofitClient.getRetrofit().a(ClubStoryApi.class)
				.getClubStories(clubId, from)
				.l(new RetryWithDelay())
				.h(StoryInfoFilter.INSTANCE);
	}


	@Override
	public i0<GeneralResponse<SingleStoryInfo>> getSingleStory(String
			                                                           clubId, String storyId) {
		return RetrofitClient.getRetrofit().a(ClubStoryApi.class)
				.getSingleStory(clubId, storyId)
				.l(new RetryWithDelay())
				.h(SingleStoryFilter.INSTANCE);
	}

	@Override
	public i0<ApplicationCountInfo> getApplicationCount(String clubId) {
		return RetrofitClient.getRetrofit().a(ClubMemberApi.class)
				.getApplicationCount(clubId)
				.l(new RetryWithDelay())
				.h(new o<GeneralResponse<ApplicationCountInfo>, ApplicationCountInfo>() {
					@Override
					public ApplicationCountInfo apply(
							GeneralResponse<ApplicationCountInfo>
									                      info) throws
							Exception {
						// A null response or null data fails as a NullPointerException before
						// validate() and before the error_code check.
						if (info == null || info.data == null) {
							throw new NullPointerException();
						}
						info.validate();
						ApplicationCountInfo data = info.data;
						// Only error_code -1 counts as failure. Every other code returns the data,
						// and the envelope message is dropped.
						if (data.getError_code() == -1) {
							throw new Exception(info.message);
						}
						return data;
					}
				});
	}


	@Override
	public i0<String> quitClub(String clubId) {
		return RetrofitClient.getRetrofit().a(ClubStoryApi.class)
				.quitClub(clubId)
				.l(new RetryWithDelay())
				.h(new o<GeneralResponse<QuitClubInfo>, String>() {

					@Override
					public String apply(GeneralResponse<QuitClubInfo> result) throws Exception {
						if (result == null || result.data == null) {
							throw new NullPointerException();
						}
						result.validate();
						QuitClubInfo information = result.data;
						// The rule here is the reverse of getApplicationCount: only error_code 0
						// succeeds. The server message becomes either the success value or the
						// exception text.
						if (information.getError_code() == 0) {
							return result.message;
						}
						throw new Exception(result.message);
					}
				});
	}

	@Override
	public i0<ResignClubAdminResult> resignClubAdmin(String clubId) {
		return RetrofitClient.getRetrofit().a(ClubMemberApi.class)
				.resignAdmin(clubId)
				.l(new RetryWithDelay())
				.h(new o<GeneralResponse
						<ResignClubAdminResult>, ResignClubAdminResult>() {

					@Override
					public ResignClubAdminResult apply(GeneralResponse
							                                   <ResignClubAdminResult> result) throws Exception {
						if (result == null || result.data == null) {
							throw new NullPointerException();
						}
						result.validate();
						ResignClubAdminResult info = result.data;
						// The envelope message is copied onto the result because the wrapper is
						// dropped here. The caller still has to read status itself.
						info.setMessage(result.message);
						return info;
					}
				});
	}


	@Override
	public i0<GeneralResponse<ClubInfo>> getClubInfo(String clubId) {
		return RetrofitClient.getRetrofit().a(ClubStoryApi.class)
				.getClubInfo(clubId)
				.l(new RetryWithDelay())
				.h(ClubInfoFilter.INSTANCE);
	}

	@Override
	public i0<GeneralResponse<ClubOnTopResult>> setStoryOnTop(String clubId, String storyId) {
		// The story id goes in a ClubStoryOnTopQueryInfo body, while setClubOnTop passes it as a
		// plain argument.
		ClubStoryOnTopQueryInfo args = new ClubStoryOnTopQueryInfo();
		args.setStoryId(storyId);
		return RetrofitClient.getRetrofit().a(ClubStoryApi.class)
				.setStoryOnTop(clubId, args)
				.l(new RetryWithDelay())
				.h(OnTopResultFilter.INSTANCE);

	}

	@Override
	public i0<GeneralResponse<ClubOnTopResult>> setClubOnTop(String clubId, String storyId) {
		return RetrofitClient.getRetrofit().a(ClubStoryApi.class)
				.cancelStoryOnTop(clubId, storyId)
				.l(new RetryWithDelay())
				.h(ClubOnTopFilter.INSTANCE);
	}
}
