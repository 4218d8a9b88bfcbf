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

    private ClubMemberApi getService() {
        if (this.service == null) {
            this.service = RetrofitClient.getRetrofit().create(ClubMemberApi.class);
        }
        return this.service;
    }

    /**
     * The page size is fixed at 20. The arguments go out in a different order: i2 comes before the
     * size and i after it.
     */
    public Single<GeneralResponse<RecommendClubMemberList>> fetchRecommendedMembers(String str, int i, int i2) {
        return getService().getRecommendedMembers(str, i2, 20, i).compose(SchedulerTransformers.observableSchedulers());
    }

    /**
     * Issues cancelInvitation with both ids and retries IO failures.
     */
    public Single<GeneralResponse<ClubInvitationInfo>> fetchInvitation(String str, String str2) {
        return getService().cancelInvitation(str, str2).retryWhen(new RetryWithDelay()).compose(SchedulerTransformers.observableSchedulers());
    }

    /**
     * The invitee id travels in a JSON object as {"user_id": str}; str2 is passed as the first
     * argument.
     */
    public Single<GeneralResponse<InviteMemberResult>> inviteMember(String str, String str2) {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("user_id", (Object) str);
        return getService().inviteMembers(str2, jSONObject).doOnSuccess(new Consumer() {
            @Override
            public final void accept(Object obj) throws Exception {
                // A missing response or missing data is rejected with NullPointerException before
                // validate() runs, so an empty success body counts as a failure.
                GeneralResponse generalResponse = (GeneralResponse) obj;
                if (generalResponse == null || generalResponse.data == null) {
                    throw new NullPointerException();
                }
                generalResponse.validate();
            }
        }).compose(SchedulerTransformers.observableSchedulers());
    }

    /**
     * Issues resendInvitation with both ids, retried like fetchInvitation.
     */
    public Single<GeneralResponse<ClubInvitationInfo>> fetchClubInfo(String str, String str2) {
        return getService().resendInvitation(str, str2).retryWhen(new RetryWithDelay()).compose(SchedulerTransformers.observableSchedulers());
    }

    /**
     * The page size is fixed at 20, as in fetchRecommendedMembers.
     */
    public Single<RecommendClubMemberList.Content> fetchRecommendedMemberContent(String str, int i, String str2) {
        return getService().searchRecommendedMembers(str, i, 20, str2).retryWhen(new RetryWithDelay()).map(new Function() {
            @Override
            public final Object apply(Object obj) throws Exception {
                return ClubMemberRepository.this.unwrapMemberContent((GeneralResponse) obj);
            }
        }).compose(SchedulerTransformers.observableSchedulers());
    }

    /**
     * A null response or null data raises NullPointerException, so validate() is only reached when
     * data is present.
     */
    private RecommendClubMemberList.Content unwrapMemberContent(GeneralResponse generalResponse) throws Exception {
        if (generalResponse != null && generalResponse.data != null) {
            generalResponse.validate();
            return (RecommendClubMemberList.Content) generalResponse.data;
        }
        throw new NullPointerException();
    }
}
