/*
 * Fetches the comment page at pageIndex from MessageApi through Retrofit, on the schedulers from
 * SchedulerTransformers, and reports the result to the callback given at construction.
 */
package com.belraren.mobile.ui.message;

import com.belraren.mobile.model.message.MineCommentInfo;

import com.belraren.library.http.response.GeneralResponse;
import app.net.RetrofitClient;
import app.network.download.SchedulerTransformers;
import app.net.observer.SingleGeneralObserver;

import io.reactivex.disposables.Disposable;

public class MineCommentPresenter extends BasePresenter {
  MineCommentPresenter(PresenterCallback callback) {
    super(callback);
  }

  @Override
  public void loadData() {
    MessageApi api =
        RetrofitClient.getRetrofit().create(MessageApi.class);
    api.getMineCommentsPage(pageIndex)
        .compose(SchedulerTransformers.<GeneralResponse<MineCommentInfo>>observableSchedulers())
        .subscribe(
            new SingleGeneralObserver<MineCommentInfo>() {

              @Override
              public void onSubscribe(Disposable d) {
                // Added to the shared disposables so that BasePresenter.detach can cancel the
                // request.
                disposables.add(d);
              }

              @Override
              public void handleValue(MineCommentInfo comments) {
                // The callback runs before pageIndex advances, so isFirstPage inside it matches
                // the page just fetched. The first response sees 1, and the index becomes 2 only
                // if has_more is true. Each success also resets the last read time and sets the
                // comment count to 0.
                if (callback != null) {
                  callback.onSuccess(comments);
                }
                UnreadManager.getInstance().resetLastReadTime();
                UnreadManager.updateCommentCount(0);
                if (comments != null && comments.has_more) {
                  pageIndex++;
                }
              }

              @Override
              public void onError(Throwable t) {
                if (callback != null) {
                  callback.onError(t);
                }
              }
            });
  }
}
