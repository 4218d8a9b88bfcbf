/*
 * Loads the user's clubs on the io scheduler, checks the response with ResponseChecker, turns it
 * into a list that is never null, and pushes that list into ClubRoleCache. A static flag records
 * whether the last successful load found any clubs.
 */
package app.repository;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.club.ClubInfo;
import com.belraren.mobile.model.club.UserClubInfo;
import com.belraren.mobile.ui.club.ClubRoleCache;
import com.belraren.mobile.ui.club.api.ClubStoryApi;
import com.belraren.mobile.ui.video.ResponseChecker;

import app.log.StringUtils;
import app.net.RetrofitClient;

import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class UserClubRepository {
    /**
     * Shared by all instances. It stays false until a fetch reaches toClubList, and each such
     * fetch then rewrites it.
     */
    private static boolean clubsLoaded;

    public static boolean isClubsLoaded() {
        return clubsLoaded;
    }

    public Single<List<ClubInfo>> fetchUserClubs() {
        // retryWhen precedes both maps, so only network IO errors are retried, up to 5 times, 5000
        // ms apart. A failed check is not retried.
        return RetrofitClient.getRetrofit().create(ClubStoryApi.class).getUserClubs().subscribeOn(Schedulers.io()).retryWhen(new RetryWithDelay()).map(new Function() {
            @Override
            public final Object apply(Object obj) throws Exception {
                return UserClubRepository.unwrapUserClubInfo((GeneralResponse) obj);
            }
        }).map(new Function() {
            @Override
            public final Object apply(Object obj) throws Exception {
                return UserClubRepository.toClubList((UserClubInfo) obj);
            }
        });
    }

    private static UserClubInfo unwrapUserClubInfo(GeneralResponse generalResponse) throws Exception {
        ResponseChecker.checkResponse(generalResponse);
        return (UserClubInfo) generalResponse.data;
    }

    private static List toClubList(UserClubInfo userClubInfo) throws Exception {
        List<ClubInfo> list;
        if (userClubInfo != null && !StringUtils.isEmpty(userClubInfo.clubs)) {
            clubsLoaded = true;
            list = userClubInfo.clubs;
        } else {
            clubsLoaded = false;
            // No clubs gives an empty list, which is still passed to ClubRoleCache.updateAll.
            list = new ArrayList<>();
        }
        ClubRoleCache.INSTANCE.updateAll(list);
        return list;
    }
}
