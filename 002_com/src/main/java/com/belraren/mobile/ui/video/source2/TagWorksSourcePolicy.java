/*
 * Loads one page of works for userId through TagApi per call and passes the recordings to
 * applyVideos, advancing pageNumber only when the response says more exist. A timestamp taken at
 * each load lets callbacks of a superseded request return without effect.
 */
package com.belraren.mobile.ui.video.source2;

import android.os.SystemClock;

import com.belraren.mobile.model.tag.TagWorksInfo;
import com.belraren.mobile.ui.video.UpdateVideoSourcePolicy;
import com.belraren.mobile.ui.tag.TagApi;

import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;
import app.network.download.SchedulerTransformers;

import io.reactivex.disposables.Disposable;

public class TagWorksSourcePolicy extends VideoLoader {

  @Override
  public void load(final UpdateVideoSourcePolicy policy) {
    // Each callback compares this shared value with its own copy, so once load runs again only the
    // newest request reaches applyVideos or the listener.
    lastRequestTime = SystemClock.elapsedRealtime();
    final long requestTime = lastRequestTime;
    RetrofitClient.getRetrofit().create(TagApi.class)
        .getWorks(Long.valueOf(userId).longValue(), pageNumber, 12, pageSize)
        .compose(SchedulerTransformers.singleSchedulers())
        .subscribe(new GeneralDataObserver<TagWorksInfo>() {
          @Override
          public void onSubscribe(Disposable d) {
            disposables.add(d);
          }

          @Override
          public void handleValue(TagWorksInfo response) {
            if (lastRequestTime != requestTime) {
              return;
            }
            if (response == null) {
              applyVideos(null, -1, policy, false);
            } else {
              applyVideos(response.recordings_info, -1, policy, response.has_more);
              // A false has_more tells the listener no pages remain; pageNumber stays put, so
              // another load asks for the same page.
              if (response.has_more) {
                pageNumber++;
              } else {
                listener.onMoreChanged(false);
              }
            }
          }

          @Override
          public void notifyError(String errorMessage) {
            if (lastRequestTime != requestTime) {
              return;
            }
            listener.onFailed();
          }

          @Override
          public void onFailure(Throwable e) {
            if (lastRequestTime != requestTime) {
              return;
            }
            listener.onFailed();
          }
        });
  }

  @Override
  public void applyEndState() {
    listener.setLoading(false);
    listener.onMoreChanged(true);
  }
}
