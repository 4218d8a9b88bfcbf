/*
 * Reply list adapter for the comment detail screen, built on CommentDetailAdapter around the
 * parent comment. It routes a reply's delete and like actions to CommentApi. Both calls address
 * the reply by its story_id and id, and the like flag is forwarded unchanged.
 */
package com.belraren.mobile.ui.comment;

import android.content.Context;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.comment.CommentItem;
import com.belraren.mobile.ui.comment.api.CommentApi;
import com.belraren.mobile.ui.comment.visibility.ClubContext;

import app.net.RetrofitClient;

import io.reactivex.Observable;

/**
 * The complete list of replies to be displayed.
 */
public class ReplyCommentPresenter extends CommentDetailAdapter {

    public ReplyCommentPresenter(Context context, io.reactivex.disposables.CompositeDisposable disposables,
                                 ClubContext clubContext, CommentActionListener listener, CommentItem comment) {
        super(context, disposables, clubContext, listener, comment);
    }

    @Override protected Observable<GeneralResponse<String>> requestDelete(CommentItem item) {
        // A new Retrofit service is created from RetrofitClient for each call.
        return RetrofitClient.getRetrofit().create(CommentApi.class).deleteComment(item.story_id, item.id);
    }

    @Override protected Observable<GeneralResponse<String>> requestLike(CommentItem item, int flag) {
        return RetrofitClient.getRetrofit().create(CommentApi.class).likeComment(item.story_id, item.id, flag);
    }
}
