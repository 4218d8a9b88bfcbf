/*
 * Each loadData call fetches the page at the inherited pageIndex from MessageApi.getAnnouncements
 * for one account and hands the result to the callback. Every subscription is added to the
 * inherited disposables.
 */
package com.belraren.mobile.ui.message;

import com.belraren.mobile.model.message.OfficialAnnouncementInfo;

import com.belraren.library.http.response.GeneralResponse;
import app.net.RetrofitClient;
import app.network.download.SchedulerTransformers;
import app.net.observer.SingleGeneralObserver;

import io.reactivex.disposables.Disposable;

/**
 * Pages through the announcements of one official account.
 */
public class AnnouncementLoader extends BasePresenter {
  private final String officialId;

  /**
   * officialId stays fixed for the loader's life and is sent as the path segment of every request.
   */
  AnnouncementLoader(String officialId, PresenterCallback callback) {
    super(callback);
    this.officialId = officialId;
  }

  @Override
  public void loadData() {
    MessageApi api =
        RetrofitClient.getRetrofit().create(MessageApi.class);
    api.getAnnouncements(officialId, pageIndex)
        .compose(SchedulerTransformers.<GeneralResponse<OfficialAnnouncementInfo>>observableSchedulers())
        .subscribe(
            new SingleGeneralObserver<OfficialAnnouncementInfo>() {

              @Override
              public void onSubscribe(Disposable d) {
                disposables.add(d);
              }

              @Override
              public void handleValue(OfficialAnnouncementInfo info) {
                if (callback != null) {
                  callback.onSuccess(info);
                }
                // The callback gets the page first, and only then does the index move. Without
                // has_more the index stays put, so calling again after the last page requests that
                // same page again.
                if (info != null && info.has_more) {
                  pageIndex++;
                }
              }

              // A failure leaves pageIndex unchanged, so a retry asks for the same page.
              @Override
              public void onError(Throwable t) {
                if (callback != null) {
                  callback.onError(t);
                }
              }
            });
  }
}
