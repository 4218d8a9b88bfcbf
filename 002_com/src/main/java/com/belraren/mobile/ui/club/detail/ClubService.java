/*
 * Declares the club detail data calls the presenter depends on, each returning an RxJava Single.
 * Story, club-info and on-top calls keep the GeneralResponse wrapper. Resign, application count
 * and quit return unwrapped values, so wrapper errors must already surface as a failed Single.
 */
package com.belraren.mobile.ui.club.detail;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.club.ApplicationCountInfo;
import com.belraren.mobile.model.club.ClubInfo;
import com.belraren.mobile.model.club.ClubOnTopResult;
import com.belraren.mobile.model.club.ResignClubAdminResult;
import com.belraren.mobile.model.club.SingleStoryInfo;
import com.belraren.mobile.model.club.StoryInfo;

import io.reactivex.Single;

public interface ClubService {

	/**
	 * from is the page number passed to the story API; the presenter starts it at 1.
	 */
	Single<GeneralResponse<StoryInfo>> getStories(String clubId, int from);

	Single<GeneralResponse<SingleStoryInfo>> getSingleStory(String clubId, String storyId);

	Single<GeneralResponse<ClubInfo>> getClubInfo(String clubId);

	Single<ResignClubAdminResult> resignClubAdmin(String clubId);

	Single<ApplicationCountInfo> getApplicationCount(String clubId);

	Single<String> quitClub(String clubId);

	Single<GeneralResponse<ClubOnTopResult>> cancelStoryOnTop(String clubId, String storyId);

	Single<GeneralResponse<ClubOnTopResult>> setStoryOnTop(String clubId, String storyId);
}
