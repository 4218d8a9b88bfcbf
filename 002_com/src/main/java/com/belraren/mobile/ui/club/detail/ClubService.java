package com.belraren.mobile.ui.club.detail;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.club.ApplicationCountInfo;
import com.belraren.mobile.model.club.ClubInfo;
import com.belraren.mobile.model.club.ClubOnTopResult;
import com.belraren.mobile.model.club.ResignClubAdminResult;
import com.belraren.mobile.model.club.SingleStoryInfo;
import com.belraren.mobile.model.club.StoryInfo;

import io.reactivex.i0;

/**
 * Methods that return GeneralResponse leave status handling to the caller. ClubRepository unwraps
 * the other results and reports failure codes as errors in the stream.
 */
public interface ClubService {

	i0<GeneralResponse<StoryInfo>> getStories(String clubId, int from);

	i0<GeneralResponse<SingleStoryInfo>> getSingleStory(String clubId, String storyId);

	i0<GeneralResponse<ClubInfo>> getClubInfo(String clubId);

	i0<ResignClubAdminResult> resignClubAdmin(String clubId);

	i0<ApplicationCountInfo> getApplicationCount(String clubId);

	i0<String> quitClub(String clubId);

	i0<GeneralResponse<ClubOnTopResult>> setClubOnTop(String clubId, String storyId);

	i0<GeneralResponse<ClubOnTopResult>> setStoryOnTop(String clubId, String storyId);
}
