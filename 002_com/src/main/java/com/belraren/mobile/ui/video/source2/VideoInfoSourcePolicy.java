package com.belraren.mobile.ui.video.source2;

import android.os.SystemClock;

import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.video.UpdateVideoSourcePolicy;
import com.belraren.mobile.ui.video.VideoApi;

import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;
import app.network.download.SchedulerTransformers;

import io.reactivex.r0.c_2;

import java.util.ArrayList;
import java.util.List;

public class VideoInfoSourcePolicy extends VideoLoader {

  @Override
  public void load(final UpdateVideoSourcePolicy policy) {
    // Stamp this request. Each callback compares it with lastRequestTime, so a response from an
    // older load that arrives late is dropped.
    lastRequestTime = SystemClock.elapsedRealtime();
    final long requestTime = lastRequestTime;
    RetrofitClient.getRetrofit().a(VideoApi.class)
        .getVideoInfo(userId)
        .a(SchedulerTransformers.singleSchedulers())
        .a(new GeneralDataObserver<VideoInfo>() {
          @Override
          public void onSubscribe(c_2 d) {
            disposables.b(d);
          }

          @Override
          public void onSuccess(VideoInfo response) {
            // Only the most recent load may apply results.
            if (lastRequestTime != requestTime) {
              return;
            }
            if (response == null) {
              // A null response is still passed on, as null, so the listener sees the load finish.
              applyVideos(null, -1, policy, false);
            } else {
              // The single VideoInfo is wrapped in a one-element list. There is never a next page,
              // so has-more is false.
              List<VideoInfo> videos = new ArrayList();
              videos.add(response);
              applyVideos(videos, -1, policy, false);
            }
          }

          @Override
          public void onFailure(String errorMessage) {
            if (lastRequestTime != requestTime) {
              return;
            }
            listener.onLoadFailed();
          }

          @Override
          public void onError(Throwable e) {
            if (lastRequestTime != requestTime) {
              return;
            }
            listener.onLoadFailed();
          }
        });
  }

  /**
   * A single video has nothing to refresh or page through.
   */
  @Override
  public void applyEndState() {
    listener.setRefreshEnabled(false);
    listener.setLoadMoreEnabled(false);
  }
}
