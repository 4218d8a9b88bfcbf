/*
 * Serves the club screens through ClubStoryApi: the hot, recommended and own club lists, club
 * details, create, update and delete, categories, announcements, cover upload URLs, joining and
 * private-video checks. Methods come in two shapes. Some unwrap GeneralResponse inside map after
 * validate and return the data; the others hand the raw GeneralResponse to the caller to inspect.
 * createClub and deleteClub also post EventBus events that MineClubFragment listens for to reload
 * its list.
 */
package com.belraren.mobile.ui.club.repository;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.club.AnnouncementResponseData;
import com.belraren.mobile.model.club.ClubCategoryInfo;
import com.belraren.mobile.model.club.ClubInfo;
import com.belraren.mobile.model.club.ClubSubmitInfo;
import com.belraren.mobile.model.club.CreateClubAnnouncementInfo;
import com.belraren.mobile.model.club.EditClubAnnouncementInfo;
import com.belraren.mobile.model.club.HotClub;
import com.belraren.mobile.model.club.JoinClubInfo;
import com.belraren.mobile.model.club.MyClubInfo;
import com.belraren.mobile.model.club.PrivateVideoVerifyResult;
import com.belraren.mobile.model.club.RecommendClub;
import com.belraren.mobile.model.club.ResponseUploadUrl;
import com.belraren.mobile.ui.club.api.ClubStoryApi;
import com.belraren.mobile.ui.club.create.ClubCreateExtras;
import com.belraren.mobile.ui.club.create.ClubCreateSupport;

import app.net.RetrofitClient;
import app.network.download.SchedulerTransformers;
import app.repository.RetryWithDelay;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.greenrobot.eventbus.EventBus;

public class ClubRepository {
    private ClubStoryApi api;

    public Single<HotClub> getHotClubs(int page) {
        // The page goes out with a fixed second argument of 20.
        return getApi().getHotClubRank(page, 20)
                       .retryWhen(new RetryWithDelay())
                       .map(new Function<GeneralResponse<HotClub>, HotClub>() {
                           @Override
                           public HotClub apply(GeneralResponse<HotClub> response) throws Exception {
                               // validate runs with no null check, and the data it holds is
                               // returned; a throw from validate becomes the Single's error and,
                               // coming after retryWhen, is not retried.
                               response.validate();
                               return response.data;
                           }
                       })
                       .compose(SchedulerTransformers.<HotClub>observableSchedulers());
    }

    /**
     * Retries the call but leaves the response wrapped, so the caller reads status and data
     * itself.
     */
    public Single<GeneralResponse<ClubInfo>> getClubInfo(String clubId) {
        return getApi().getClubInfo(clubId)
                .retryWhen(new RetryWithDelay())
                .compose(SchedulerTransformers.<GeneralResponse<ClubInfo>>observableSchedulers());
    }

    public Single<GeneralResponse<ResponseUploadUrl>> getUploadUrl(String clubId) {
        // No retry: one failed request goes straight to the subscriber.
        return getApi().uploadClubCover(clubId)
                .compose(SchedulerTransformers.<GeneralResponse<ResponseUploadUrl>>observableSchedulers());
    }


    public Single<JoinClubInfo> joinClub(String clubId) {
        // Joining is not retried, so a failure goes straight to the subscriber; a null response or
        // null data becomes a NullPointerException error before validate.
        return getApi().applyToJoinClub(clubId)
                       .map(new Function<GeneralResponse<JoinClubInfo>, JoinClubInfo>() {
                           @Override
                           public JoinClubInfo apply(GeneralResponse<JoinClubInfo> response) throws Exception {
                               if (response == null || response.data == null) {
                                   throw new NullPointerException();
                               }
                               response.validate();
                               return response.data;
                           }
                       })
                       .compose(SchedulerTransformers.<JoinClubInfo>observableSchedulers());
    }

    public Single<MyClubInfo> getMyClubs(int page) {
        // Fixed arguments 20 and 0 go with the page; MineClubFragment keeps the page counter.
        return getApi().getMyClubs(page, 20, 0)
                       .retryWhen(new RetryWithDelay())
                       .map(new Function<GeneralResponse<MyClubInfo>, MyClubInfo>() {
                           @Override
                           public MyClubInfo apply(GeneralResponse<MyClubInfo> response) throws Exception {
                               response.validate();
                               return response.data;
                           }
                       })
                       .compose(SchedulerTransformers.<MyClubInfo>observableSchedulers());
    }

    public Single<GeneralResponse<ClubInfo>> createClub(ClubSubmitInfo info) {
        // doOnSuccess posts ClubCreateSupport for every response that arrives, without checking
        // its contents, and MineClubFragment.onClubCreatedEvent reloads page 1 on it. An error
        // emission posts nothing.
        return getApi().createClub(info)
                       .compose(SchedulerTransformers.<GeneralResponse<ClubInfo>>observableSchedulers())
                       .doOnSuccess(new Consumer<GeneralResponse<ClubInfo>>() {
                           @Override
                           public void accept(GeneralResponse<ClubInfo> response) throws Exception {
                               EventBus.getDefault().post(new ClubCreateSupport());
                           }
                       });
    }

    /**
     * Built on first use from RetrofitClient's shared Retrofit; every method here goes through it.
     */
    private ClubStoryApi getApi() {
        if (api == null) {
            api = RetrofitClient.getRetrofit().create(ClubStoryApi.class);
        }

        return api;
    }

    /**
     * Used by MineClubFragment once its own-club list reports no more pages.
     */
    public Single<RecommendClub> getRecommendClubs() {
        return getApi().getRecommendClubs()
                       .retryWhen(new RetryWithDelay())
                       .map(new Function<GeneralResponse<RecommendClub>, RecommendClub>() {
                           @Override
                           public RecommendClub apply(GeneralResponse<RecommendClub> response) throws Exception {
                               response.validate();
                               return response.data;
                           }
                       })
                       .compose(SchedulerTransformers.<RecommendClub>observableSchedulers());
    }

    public Single<GeneralResponse<ClubInfo>> deleteClub(String clubId) {
        // ClubCreateExtras is posted on every successful emission, whatever the response says, and
        // drives MineClubFragment.onClubDeletedEvent; a failure posts nothing.
        return getApi().deleteClub(clubId)
                       .compose(SchedulerTransformers.<GeneralResponse<ClubInfo>>observableSchedulers())
                       .doOnSuccess(new Consumer<GeneralResponse<ClubInfo>>() {
                           @Override
                           public void accept(GeneralResponse<ClubInfo> response) throws Exception {
                               EventBus.getDefault().post(new ClubCreateExtras());
                           }
                       });
    }

    /**
     * Returns the wrapped response without a retry; no event is posted, so MineClubFragment does
     * not reload after an update.
     */
    public Single<GeneralResponse<Boolean>> updateClub(String clubId, ClubSubmitInfo info) {
        return getApi().updateClub(clubId, info)
                       .compose(SchedulerTransformers.<GeneralResponse<Boolean>>observableSchedulers());
    }

    public Single<GeneralResponse<ClubCategoryInfo>> getCategories() {
        // Always asks for page 1 with a fixed second argument of 100, and returns the wrapped
        // response.
        return getApi().getCategories(1, 100)
                       .retryWhen(new RetryWithDelay())
                       .compose(SchedulerTransformers.<GeneralResponse<ClubCategoryInfo>>observableSchedulers());
    }

    public Single<GeneralResponse<AnnouncementResponseData>> createAnnouncement(String clubId, CreateClubAnnouncementInfo
            info) {
        // Creating and editing an announcement both pass the body through unchanged and return the
        // wrapped response without a retry.
        return getApi().postAnnouncement(clubId, info)
                       .compose(SchedulerTransformers.<GeneralResponse<AnnouncementResponseData>>observableSchedulers());
    }

    public Single<GeneralResponse<AnnouncementResponseData>> editAnnouncement(String clubId,
                                                                          EditClubAnnouncementInfo info) {
        return getApi().updateAnnouncement(clubId, info)
                       .compose(SchedulerTransformers.<GeneralResponse<AnnouncementResponseData>>observableSchedulers());
    }

    /**
     * storyId and clubId are forwarded to getPrivateVideoVerify in the same order.
     */
    public Single<PrivateVideoVerifyResult> verifyPrivateVideo(String storyId, String clubId) {
        return getApi().getPrivateVideoVerify(storyId, clubId)
                       .retryWhen(new RetryWithDelay())
                       .map(new Function<GeneralResponse<PrivateVideoVerifyResult>, PrivateVideoVerifyResult>() {
                           @Override
                           public PrivateVideoVerifyResult apply(GeneralResponse<PrivateVideoVerifyResult> response)
                                   throws Exception {
                               // A null response or null data fails with NullPointerException
                               // before validate, so a success always carries data.
                               if (response == null || response.data == null) {
                                   throw new NullPointerException();
                               }
                               response.validate();
                               return response.data;
                           }
                       })
                       .compose(SchedulerTransformers.<PrivateVideoVerifyResult>observableSchedulers());
    }
}
