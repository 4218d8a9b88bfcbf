/*
 * Lists a club's members, changes a member's admin role and removes a member, each as a Single
 * built from a lazily created ClubMemberApi. Every call retries the request through RetryWithDelay
 * before map unwraps the GeneralResponse, so a failure raised in map is not retried. The shared
 * scheduler transformer is applied last.
 */
package com.belraren.mobile.ui.club.repository;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.club.ClubMemberList;
import com.belraren.mobile.model.club.DeleteClubMemberResult;
import com.belraren.mobile.model.club.UpdateMemberRoleResult;
import com.belraren.mobile.ui.club.api.ClubMemberApi;

import app.net.RetrofitClient;
import app.network.download.SchedulerTransformers;
import app.repository.RetryWithDelay;

import io.reactivex.Single;
import io.reactivex.functions.Function;

public class ClubMemberRepository {
    private ClubMemberApi api;

    /**
     * page is passed straight through; no size argument is sent from here.
     */
    public Single<ClubMemberList> getMembers(String clubId, int page) {
        return getApi().getClubMembers(clubId, page)
                       .retryWhen(new RetryWithDelay())
                       .map(new Function<GeneralResponse<ClubMemberList>, ClubMemberList>() {
                           @Override
                           public ClubMemberList apply(GeneralResponse<ClubMemberList> response) throws Exception {
                               // Unlike the other two methods, this one has no null guard:
                               // validate runs directly on the response, and its data is returned
                               // as is.
                               response.validate();
                               return response.data;
                           }
                       })
                       .compose(SchedulerTransformers.<ClubMemberList>observableSchedulers());
    }

    public Single<UpdateMemberRoleResult> updateMemberRole(String clubId, String userId, boolean isAdmin) {
        // The boolean becomes the integer the API takes: true sends 1, false sends 0.
        int type = isAdmin ? 1 : 0;
        return getApi().updateMemberRole(clubId, userId, type)
                       .retryWhen(new RetryWithDelay())
                       .map(new Function<GeneralResponse<UpdateMemberRoleResult>, UpdateMemberRoleResult>() {
                           @Override
                           public UpdateMemberRoleResult apply(GeneralResponse<UpdateMemberRoleResult> response)
                                   throws Exception {
                               // A null response or null data turns into a NullPointerException
                               // error, so onError fires instead of onSuccess.
                               if (response == null || response.data == null) {
                                   throw new NullPointerException();
                               }
                               response.validate();
                               // Returned only after validate completes without throwing.
                               return response.data;
                           }
                       })
                       .compose(SchedulerTransformers.<UpdateMemberRoleResult>observableSchedulers());
    }

    /**
     * blackList is passed through unchecked. A null response or null data fails with
     * NullPointerException before validate.
     */
    public Single<DeleteClubMemberResult> deleteMember(String clubId, String userId, int blackList) {
        // Calls the API's removeMember with the arguments in the same order.
        return getApi().removeMember(clubId, userId, blackList)
                       .retryWhen(new RetryWithDelay())
                       .map(new Function<GeneralResponse<DeleteClubMemberResult>, DeleteClubMemberResult>() {
                           @Override
                           public DeleteClubMemberResult apply(GeneralResponse<DeleteClubMemberResult> response)
                                   throws Exception {
                               if (response == null || response.data == null) {
                                   throw new NullPointerException();
                               }
                               response.validate();
                               return response.data;
                           }
                       })
                       .compose(SchedulerTransformers.<DeleteClubMemberResult>observableSchedulers());
    }

    /**
     * Created on first use from RetrofitClient's shared Retrofit and cached for later calls.
     */
    private ClubMemberApi getApi() {
        if (api == null) {
            api = RetrofitClient.getRetrofit().create(ClubMemberApi.class);
        }

        return api;
    }
}
