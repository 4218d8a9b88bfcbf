/*
 * Wraps ClubMemberApi for recommending, inviting, cancelling and resending club member
 * invitations, and shares one lazily created proxy across all calls. Cancel, resend and the
 * recommended-member search retry IO failures through a fresh RetryWithDelay per call; the plain
 * recommendation list and invitations are not retried. Only the invitation and the search check
 * the response. A null response or null data becomes a NullPointerException; otherwise validate()
 * must pass.
 */
package app.repository;

import com.alibaba.fastjson.JSONObject;
import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.club.ClubInvitationInfo;
import com.belraren.mobile.model.club.InviteMemberResult;
import com.belraren.mobile.model.club.RecommendClubMemberList;
import com.belraren.mobile.ui.club.api.ClubMemberApi;

import app.net.RetrofitClient;
import app.network.download.SchedulerTransformers;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class ClubMemberRepository {
    private ClubMemberApi service;

    /**
     * Lazily builds the Retrofit proxy once per repository instance.
     */
    private ClubMemberApi getService() {
        if (this.service == null) {
            this.service = RetrofitClient.getRetrofit().create(ClubMemberApi.class);
        }
        return this.service;
    }

    /**
     * The page size is fixed at 20. The arguments go out in a different order: page comes before the
     * size and type after it.
     */
    public Single<GeneralResponse<RecommendClubMemberList>> fetchRecommendedMembers(String clubId, int type, int page) {
        // The response is handed back as is, with no validation or retry.
        return getService().getRecommendedMembers(clubId, page, 20, type).compose(SchedulerTransformers.observableSchedulers());
    }

    public Single<GeneralResponse<ClubInvitationInfo>> cancelInvitation(String clubId, String invitationId) {
        return getService().cancelInvitation(clubId, invitationId).retryWhen(new RetryWithDelay()).compose(SchedulerTransformers.observableSchedulers());
    }

    /**
     * The invitee id travels in a JSON object as {"user_id": userId}; clubId is passed as the first
     * argument.
     */
    public Single<GeneralResponse<InviteMemberResult>> inviteMember(String userId, String clubId) {
        JSONObject postBody = new JSONObject();
        postBody.put("user_id", userId);
        // doOnSuccess throws from inside the stream, so a missing body, missing data or a failed
        // validate() reaches the subscriber as an error. On success the whole GeneralResponse is
        // passed through unchanged.
        return getService().inviteMembers(clubId, postBody).doOnSuccess(new Consumer() {
            @Override
            public final void accept(Object obj) throws Exception {
                GeneralResponse generalResponse = (GeneralResponse) obj;
                if (generalResponse == null || generalResponse.data == null) {
                    throw new NullPointerException();
                }
                generalResponse.validate();
            }
        }).compose(SchedulerTransformers.observableSchedulers());
    }

    /**
     * Issues resendInvitation with both ids, retried like cancelInvitation.
     */
    public Single<GeneralResponse<ClubInvitationInfo>> resendInvitation(String clubId, String invitationId) {
        return getService().resendInvitation(clubId, invitationId).retryWhen(new RetryWithDelay()).compose(SchedulerTransformers.observableSchedulers());
    }

    public Single<RecommendClubMemberList.Content> fetchRecommendedMemberContent(String clubId, int page, String searchKey) {
        // The page size is fixed at 20, as in fetchRecommendedMembers, and searchKey goes last.
        // Retries cover only the network call, since retryWhen comes before the unwrapping map.
        return getService().searchRecommendedMembers(clubId, page, 20, searchKey).retryWhen(new RetryWithDelay()).map(new Function() {
            @Override
            public final Object apply(Object obj) throws Exception {
                return ClubMemberRepository.this.unwrapMemberContent((GeneralResponse) obj);
            }
        }).compose(SchedulerTransformers.observableSchedulers());
    }

    /**
     * The null checks run before validate(), so a missing body or missing data fails with a
     * NullPointerException rather than inside validate(). A validation failure is thrown as is.
     */
    private RecommendClubMemberList.Content unwrapMemberContent(GeneralResponse generalResponse) throws Exception {
        if (generalResponse != null && generalResponse.data != null) {
            generalResponse.validate();
            return (RecommendClubMemberList.Content) generalResponse.data;
        }
        throw new NullPointerException();
    }
}
