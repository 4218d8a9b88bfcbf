/*
 * Comment list adapter for club announcements. It builds on FoldedCommentAdapter and supplies the
 * network calls and the detail navigation that the base class leaves open. Delete and like
 * requests go to CommentApi, keyed by the comment's story_id and id. Opening a comment launches
 * the comment detail screen with announcement parameters.
 */
package com.belraren.mobile.ui.comment;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.comment.CommentItem;
import com.belraren.mobile.ui.comment.api.CommentApi;
import com.belraren.mobile.ui.comment.visibility.UserClubContext;

import app.util.NavigationUtils;
import app.net.RetrofitClient;

import io.reactivex.Observable;

public class AnnouncementCommentPresenter extends FoldedCommentAdapter {
    public AnnouncementCommentPresenter(Context context, io.reactivex.disposables.CompositeDisposable disposables,
                                        UserClubContext clubContext, CommentActionListener listener,
                                        OnFoldStateListener foldStateListener) {
        super(context, disposables, clubContext, listener, foldStateListener);
    }

    @Override protected void openDetail(int position) {
        // The comment at the position is serialized to a JSON string with fastjson so it can
        // travel inside the Serializable params. The user id read from commentParams as a
        // UserClubContext fills the story id argument.
        ClubAnnouncementCommentDetailParams params = new ClubAnnouncementCommentDetailParams(
                commentParams.getClubId(), ((UserClubContext) commentParams).getUserId(), commentParams.getClubRole()
                , JSON.toJSONString(getCommentAt(position)));
        NavigationUtils.navigateToCommentDetail(context, params);
    }

    @Override protected Observable<GeneralResponse<String>> requestDelete(CommentItem item) {
        return RetrofitClient.getRetrofit().create(CommentApi.class).deleteComment(item.story_id, item.id);
    }

    @Override protected Observable<GeneralResponse<String>> requestLike(CommentItem item, int flag) {
        // The like flag is passed to likeComment unchanged.
        return RetrofitClient.getRetrofit().create(CommentApi.class)
                .likeComment(item.story_id, item.id, flag);
    }
}
