/*
 * Wraps the club join-application endpoints: listing pending applications, approving one and
 * rejecting one. Each method runs the same chain: the API call, a retryWhen with RetryWithDelay, a
 * map that unwraps GeneralResponse, then the shared SchedulerTransformers. The Retrofit service is
 * created on first use and reused for later calls.
 */
package com.belraren.mobile.ui.club.repository;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.club.ApproveClubApplicationResult;
import com.belraren.mobile.model.club.ClubMemberList;
import com.belraren.mobile.model.club.RejectClubApplicationResult;
import com.belraren.mobile.ui.club.api.ClubApplicationApi;

import app.net.RetrofitClient;
import app.network.download.SchedulerTransformers;
import app.repository.RetryWithDelay;

import io.reactivex.Single;
import io.reactivex.functions.Function;

public class ClubApplicationRepository {
    private ClubApplicationApi api;

    /**
     * page goes to the API untouched; no other paging argument is sent.
     */
    public Single<ClubMemberList> getApplications(String clubId, int page) {
        // retryWhen sits before map, so only failures of the call itself are resubscribed; a null
        // body or a validate failure raised inside map reaches the subscriber without a retry.
        return getApi().getClubApplications(clubId, page)
                       .retryWhen(new RetryWithDelay())
                       .map(new Function<GeneralResponse<ClubMemberList>, ClubMemberList>() {
                           @Override
                           public ClubMemberList apply(GeneralResponse<ClubMemberList> response) throws Exception {
                               // A null response or null data becomes a NullPointerException error
                               // before validate is called, so the subscriber's onError receives
                               // it instead of a null value.
                               if (response == null || response.data == null) {
                                   throw new NullPointerException();
                               }
                               // Anything validate throws ends the Single with that error; data is
                               // returned only after validate passes.
                               response.validate();
                               return response.data;
                           }
                       })
                       .compose(SchedulerTransformers.<ClubMemberList>observableSchedulers());
    }

    public Single<ApproveClubApplicationResult> approveApplication(String clubId, String applicationId) {
        // Same chain as getApplications; the two ids go to the API in the order given.
        return getApi().approveApplication(clubId, applicationId)
                       .retryWhen(new RetryWithDelay())
                       .map(new Function<GeneralResponse<ApproveClubApplicationResult>, ApproveClubApplicationResult>() {
                           @Override
                           public ApproveClubApplicationResult apply(
                                   GeneralResponse<ApproveClubApplicationResult> response) throws Exception {
                               if (response == null || response.data == null) {
                                   throw new NullPointerException();
                               }
                               response.validate();
                               return response.data;
                           }
                       })
                       .compose(SchedulerTransformers.<ApproveClubApplicationResult>observableSchedulers());
    }

    /**
     * blackList is passed through unchecked. Null data is treated as a failure.
     */
    public Single<RejectClubApplicationResult> rejectApplication(String clubId, String applicationId, int blackList) {
        return getApi().rejectApplication(clubId, applicationId, blackList)
                       .retryWhen(new RetryWithDelay())
                       .map(new Function<GeneralResponse<RejectClubApplicationResult>, RejectClubApplicationResult>() {
                           @Override
                           public RejectClubApplicationResult apply(
                                   GeneralResponse<RejectClubApplicationResult> response) throws Exception {
                               if (response == null || response.data == null) {
                                   throw new NullPointerException();
                               }
                               response.validate();
                               return response.data;
                           }
                       })
                       .compose(SchedulerTransformers.<RejectClubApplicationResult>observableSchedulers());
    }

    /**
     * Created lazily from the shared Retrofit instance on the first call and cached in api; later
     * calls reuse it.
     */
    private ClubApplicationApi getApi() {
        if (api == null) {
            api = RetrofitClient.getRetrofit().create(ClubApplicationApi.class);
        }

        return api;
    }
}
