/*
 * Comment detail screen for one announcement comment, filling the CommentDetailFragment hooks with
 * announcement endpoints. applyParams takes the club id and story id from
 * ClubAnnouncementCommentDetailParams. Later requests for replies and for new replies use those
 * ids. The reply list is a ReplyCommentPresenter built around the shown comment, and automatic
 * loading starts with a full reload.
 */
package com.belraren.mobile.ui.comment;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.comment.CommentInfo;
import com.belraren.mobile.model.comment.CommentItem;
import com.belraren.mobile.ui.comment.api.CommentApi;
import com.belraren.mobile.ui.comment.visibility.AnnouncementVisibilityRepository;
import com.belraren.mobile.ui.comment.visibility.CommentVisibilityService;
import com.belraren.mobile.ui.comment.visibility.UserClubContext;

import app.net.RetrofitClient;

import io.reactivex.Observable;

import java.util.Map;

public class ClubAnnouncementCommentDetailFragment extends CommentDetailFragment implements UserClubContext {
    private static final String TAG5 = ClubAnnouncementCommentDetailFragment.class.getSimpleName();
    private String storyId;

    @Override
    protected void applyParams(CommentDetailParams params) {
        super.applyParams(params);
        // Other parameter types leave clubId as the base class set it and storyId null.
        if(params instanceof ClubAnnouncementCommentDetailParams){
            clubId = params.getClubId();
            storyId = ((ClubAnnouncementCommentDetailParams) params).getStoryId();
        }
    }

    @Override protected Observable<GeneralResponse<CommentItem>> postComment(Map<String, String> params) {
        return RetrofitClient.getRetrofit().create(CommentApi.class).postAnnounceComment(clubId, storyId, params);
    }

    @Override protected CommentVisibilityService createPresenter() {
        return new AnnouncementVisibilityRepository(this);
    }

    @Override protected void createAdapter() {
        commentAdapter = new ReplyCommentPresenter(getActivity(), disposables, this, this, comment);
    }

    /**
     * Always triggers loadComments(true), the full reload.
     */
    @Override protected void autoLoadIfRecording() {
        loadComments(true);
    }

    /**
     * Reports the story id as the user id of this UserClubContext, the same pairing
     * ClubAnnouncementCommentFragment uses.
     */
    @Override
    @androidx.annotation.NonNull
    public String getUserId() {
        return storyId;
    }

    @Override protected Observable<GeneralResponse<CommentInfo>> requestCommentInfo(String start) {
        return RetrofitClient.getRetrofit().create(CommentApi.class).getAnnounceDetail(storyId, start);
    }

    @Override
    public int getClubRole() {
        return 2;
    }
}
