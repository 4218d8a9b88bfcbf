/*
 * Each loadData call fetches the page at the inherited pageIndex from MessageApi.getMentionsPage
 * and passes it to the callback. After that it sets the unread mention count to zero.
 * Subscriptions go into the inherited disposables.
 */
package com.belraren.mobile.ui.message;

import com.belraren.mobile.model.message.MineCommentInfo;

import com.belraren.library.http.response.GeneralResponse;
import app.net.RetrofitClient;
import app.network.download.SchedulerTransformers;
import app.net.observer.SingleGeneralObserver;

import io.reactivex.disposables.Disposable;

/**
 * Pages through the comments that mention the user. Each successful page also clears the
 * unread mention count.
 */
public class MineCommentLoader extends BasePresenter {
  MineCommentLoader(PresenterCallback callback) {
    super(callback);
  }

  @Override
  public void loadData() {
    MessageApi api =
        RetrofitClient.getRetrofit().create(MessageApi.class);
    api.getMentionsPage(pageIndex)
        .compose(SchedulerTransformers.<GeneralResponse<MineCommentInfo>>observableSchedulers())
        .subscribe(
            new SingleGeneralObserver<MineCommentInfo>() {

              @Override
              public void onSubscribe(Disposable d) {
                disposables.add(d);
              }

              @Override
              public void handleValue(MineCommentInfo comments) {
                if (callback != null) {
                  callback.onSuccess(comments);
                }
                // The count is reset after every successful page, not only the first, and even
                // when the body is null. This happens after the callback has already run.
                UnreadManager.updateMentionedCount(0);
                // pageIndex advances only when the server reports more pages.
                if (comments != null && comments.has_more) {
                  pageIndex++;
                }
              }

              // On error the unread count and pageIndex both stay as they were, so a retry reloads
              // the same page.
              @Override
              public void onError(Throwable t) {
                if (callback != null) {
                  callback.onError(t);
                }
              }
            });
  }
}
