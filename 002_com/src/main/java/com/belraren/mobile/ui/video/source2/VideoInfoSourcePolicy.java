/*
 * Fetches one VideoInfo for userId and passes it to applyVideos as a one-item list, or null for an
 * empty response, never flagging more items. Each load is stamped with elapsedRealtime so
 * callbacks of a superseded request are dropped.
 */
package com.belraren.mobile.ui.video.source2;

import android.os.SystemClock;

import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.video.UpdateVideoSourcePolicy;
import com.belraren.mobile.ui.video.VideoApi;

import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;
import app.network.download.SchedulerTransformers;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class VideoInfoSourcePolicy extends VideoLoader {

  @Override
  public void load(final UpdateVideoSourcePolicy policy) {
    // Callbacks compare this shared value with their captured copy; a newer load changes it and
    // silences the older request.
    lastRequestTime = SystemClock.elapsedRealtime();
    final long requestTime = lastRequestTime;
    RetrofitClient.getRetrofit().create(VideoApi.class)
        .fetchVideo(userId)
        .compose(SchedulerTransformers.singleSchedulers())
        .subscribe(new GeneralDataObserver<VideoInfo>() {
          @Override
          public void onSubscribe(Disposable d) {
            disposables.add(d);
          }

          @Override
          public void handleValue(VideoInfo response) {
            if (lastRequestTime != requestTime) {
              return;
            }
            if (response == null) {
              applyVideos(null, -1, policy, false);
            } else {
              // The single result is wrapped as a one-item list; the false flag marks that no
              // further page exists.
              List<VideoInfo> videos = new ArrayList();
              videos.add(response);
              applyVideos(videos, -1, policy, false);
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
    // This source is never paged, so the end state always reports no more items.
    listener.setLoading(false);
    listener.onMoreChanged(false);
  }
}
