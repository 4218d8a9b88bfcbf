/*
 * Comment list for one club announcement, where the club and story ids drive every request. setIds
 * stores both ids and reloads at once. Page loads and new comments then go to the announcement
 * endpoints of CommentApi. Rows are handled by an AnnouncementCommentPresenter, which reads the
 * ids back through the UserClubContext getters here.
 */
package com.belraren.mobile.ui.comment;

import android.os.Bundle;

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

public class ClubAnnouncementCommentFragment extends CommentFragment implements UserClubContext {

    private static final String ARG_CLUB_ID = "CLUB_ID";
    private static final String ARG_STORY_ID = "STORY_ID";
    private String clubId2;
    private String storyId;

    /**
     * Puts both ids in the argument bundle under ARG_CLUB_ID and ARG_STORY_ID. The request methods
     * read clubId2 and storyId, which setIds fills.
     */
    public static ClubAnnouncementCommentFragment newInstance(String clubId, String storyId) {
        Bundle args = new Bundle();
        args.putString(ARG_CLUB_ID, clubId);
        args.putString(ARG_STORY_ID, storyId);
        ClubAnnouncementCommentFragment fragment = new ClubAnnouncementCommentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override protected CommentVisibilityService createPresenter() {
        return new AnnouncementVisibilityRepository(this);
    }

    @Override protected void createAdapter() {
        commentAdapter = new AnnouncementCommentPresenter(getActivity(), disposables, this, this, this);
    }

    /**
     * Both fields are assigned before loadComments(true) so that the reload requests carry the new
     * ids.
     */
    public void setIds(String clubId, String storyId) {
        this.clubId2 = clubId;
        this.storyId = storyId;
        loadComments(true);
    }

    @Override
    public String getClubId() {
        return clubId2;
    }

    @Override
    public int getClubRole() {
        return 2;
    }

    /**
     * The story id doubles as the user id of this UserClubContext; AnnouncementCommentPresenter
     * passes it on as the detail screen's story id.
     */
    @Override
    public String getUserId() {
        return storyId;
    }

    /**
     * The page offset comes from getOffset(true), not from the start argument.
     */
    @Override protected Observable<GeneralResponse<CommentInfo>> requestCommentPage(long start) {
        return RetrofitClient.getRetrofit().create(CommentApi.class)
                .getAnnounceComments(clubId2, storyId, getOffset(true));
    }

    @Override protected Observable<GeneralResponse<CommentItem>> requestSendComment(Map<String, String> params) {
        return RetrofitClient.getRetrofit().create(CommentApi.class).postAnnounceComment(clubId2, storyId, params);
    }
}
