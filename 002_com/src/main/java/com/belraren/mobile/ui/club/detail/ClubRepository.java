/*
 * Implements ClubService. Each call creates a Retrofit API proxy, retries failed requests through
 * RetryWithDelay, and then checks or unwraps the response in a map step. Story, single-story,
 * club-info and on-top calls keep the GeneralResponse wrapper and pass it through a stateless
 * filter singleton. Application-count, quit and resign unwrap it inline and turn an error code
 * into a failed Single. Because retryWhen comes before map, a response that fails these checks is
 * not retried; only errors from the request itself are.
 */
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

import io.reactivex.Single;
import io.reactivex.functions.Function;

public class ClubRepository implements ClubService {

	@Override
	public Single<GeneralResponse<StoryInfo>> getStories(String clubId, int from) {
		// Each call gets the Retrofit instance from RetrofitClient and builds the API proxy anew;
		// this class holds no fields or cache.
		return RetrofitClient.getRetrofit().create(ClubStoryApi.class)
				.getClubStories(clubId, from)
				.retryWhen(new RetryWithDelay())
				.map(StoryInfoFilter.INSTANCE);
	}


	@Override
	public Single<GeneralResponse<SingleStoryInfo>> getSingleStory(String
			                                                           clubId, String storyId) {
		return RetrofitClient.getRetrofit().create(ClubStoryApi.class)
				.getSingleStory(clubId, storyId)
				.retryWhen(new RetryWithDelay())
				.map(SingleStoryFilter.INSTANCE);
	}

	@Override
	public Single<ApplicationCountInfo> getApplicationCount(String clubId) {
		return RetrofitClient.getRetrofit().create(ClubMemberApi.class)
				.getApplicationCount(clubId)
				.retryWhen(new RetryWithDelay())
				.map(new Function<GeneralResponse<ApplicationCountInfo>, ApplicationCountInfo>() {
					@Override
					public ApplicationCountInfo apply(
							GeneralResponse<ApplicationCountInfo>
									                      info) throws
							Exception {
						if (info == null || info.data == null) {
							throw new NullPointerException();
						}
						info.validate();
						ApplicationCountInfo data = info.data;
						// Only an error code of -1 fails, and the wrapper's message becomes the
						// exception text. Every other code, including 0, returns the unwrapped
						// data, e.g. code 2 still succeeds.
						if (data.getError_code() == -1) {
							throw new Exception(info.message);
						}
						return data;
					}
				});
	}


	@Override
	public Single<String> quitClub(String clubId) {
		return RetrofitClient.getRetrofit().create(ClubStoryApi.class)
				.quitClub(clubId)
				.retryWhen(new RetryWithDelay())
				.map(new Function<GeneralResponse<QuitClubInfo>, String>() {

					@Override
					public String apply(GeneralResponse<QuitClubInfo> result) throws Exception {
						if (result == null || result.data == null) {
							throw new NullPointerException();
						}
						result.validate();
						QuitClubInfo information = result.data;
						// Only error code 0 succeeds, and then the server message itself is the
						// Single's value. Any other code, e.g. 3, fails with that same message as
						// the exception text, so the presenter shows the server message either
						// way.
						if (information.getError_code() == 0) {
							return result.message;
						}
						throw new Exception(result.message);
					}
				});
	}

	@Override
	public Single<ResignClubAdminResult> resignClubAdmin(String clubId) {
		return RetrofitClient.getRetrofit().create(ClubMemberApi.class)
				.resignAdmin(clubId)
				.retryWhen(new RetryWithDelay())
				.map(new Function<GeneralResponse
						<ResignClubAdminResult>, ResignClubAdminResult>() {

					@Override
					public ResignClubAdminResult apply(GeneralResponse
							                                   <ResignClubAdminResult> result) throws Exception {
						if (result == null || result.data == null) {
							throw new NullPointerException();
						}
						result.validate();
						ResignClubAdminResult info = result.data;
						// The message is copied onto the result because the wrapper is dropped
						// here and the presenter reads it from the result. Status is not checked,
						// so a non-zero status still arrives as success.
						info.setMessage(result.message);
						return info;
					}
				});
	}


	@Override
	public Single<GeneralResponse<ClubInfo>> getClubInfo(String clubId) {
		return RetrofitClient.getRetrofit().create(ClubStoryApi.class)
				.getClubInfo(clubId)
				.retryWhen(new RetryWithDelay())
				.map(ClubInfoFilter.INSTANCE);
	}

	@Override
	public Single<GeneralResponse<ClubOnTopResult>> setStoryOnTop(String clubId, String storyId) {
		// The story id goes in a ClubStoryOnTopQueryInfo body, while cancelStoryOnTop passes it as a
		// plain argument.
		ClubStoryOnTopQueryInfo args = new ClubStoryOnTopQueryInfo();
		args.setStoryId(storyId);
		return RetrofitClient.getRetrofit().create(ClubStoryApi.class)
				.setStoryOnTop(clubId, args)
				.retryWhen(new RetryWithDelay())
				.map(OnTopResultFilter.INSTANCE);

	}

	/**
	 * Both on-top calls return the same result type and run the same checks, so the presenter
	 * handles them identically.
	 */
	@Override
	public Single<GeneralResponse<ClubOnTopResult>> cancelStoryOnTop(String clubId, String storyId) {
		return RetrofitClient.getRetrofit().create(ClubStoryApi.class)
				.cancelStoryOnTop(clubId, storyId)
				.retryWhen(new RetryWithDelay())
				.map(ClubOnTopFilter.INSTANCE);
	}
}
