package com.belraren.mobile.ui.message;

import com.belraren.mobile.model.message.PraiseInfo;

import com.belraren.library.http.response.GeneralResponse;
import app.net.RetrofitClient;
import app.network.download.SchedulerTransformers;
import app.net.observer.SingleGeneralObserver;

import io.reactivex.disposables.Disposable;

/**
 * Loads the likes of the user's comments (type 2) page by page, using the pageIndex kept in
 * BasePresenter.
 */
public class PraiseLoader extends BasePresenter {
  public PraiseLoader(PresenterCallback callback) {
    super(callback);
  }

  @Override
  public void loadData() {
    MessageApi api =
        RetrofitClient.getRetrofit().create(MessageApi.class);
    api.getLikes(pageIndex, 2)
        .compose(SchedulerTransformers.<GeneralResponse<PraiseInfo>>observableSchedulers())
        .subscribe(
            new SingleGeneralObserver<PraiseInfo>() {

              @Override
              public void onSubscribe(Disposable d) {
                disposables.add(d);
              }

              @Override
              public void handleValue(PraiseInfo praiseInfo) {
                if (callback != null) {
                  callback.onSuccess(praiseInfo);
                }
                // Runs on every successful response, even a null body, and always after the
                // callback has received the data.
                UnreadManager.updateLikeCount(0);
                // pageIndex advances only when the server reports more, so the next loadData asks
                // for the next page.
                if (praiseInfo != null && praiseInfo.has_more) {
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
