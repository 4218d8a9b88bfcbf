/*
 * Loads works pages from the personal API for the handed-over source key, starting at the page
 * VideoLoader read from the shared VideoDataSource. Each load stamps lastRequestTime, and its
 * callbacks ignore results once a newer load has started. As a result only the latest request can
 * apply videos or report failure.
 */
package com.belraren.mobile.ui.video.source2;

import android.os.SystemClock;

import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;
import app.network.download.SchedulerTransformers;

import com.belraren.mobile.model.personal.WorksInfo;
import com.belraren.mobile.ui.personal.PersonalApi;
import com.belraren.mobile.ui.video.UpdateVideoSourcePolicy;

import io.reactivex.disposables.Disposable;

public class WorksLoader extends VideoLoader {
    @Override
    public void load(final UpdateVideoSourcePolicy policy) {
        lastRequestTime = SystemClock.elapsedRealtime();
        // A later load overwrites the field but not this copy, which is how stale callbacks
        // recognise themselves.
        final long requestTime = lastRequestTime;
        RetrofitClient.getRetrofit().create(PersonalApi.class)
                .getWorks(userId, pageNumber, 0)
                .compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver<WorksInfo>() {
                    @Override
                    public void onDisposable(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void handleValue(WorksInfo videoInfos) {
                        if (lastRequestTime != requestTime) {
                            return;
                        }
                        // A null body reports an empty answer without touching the page number or
                        // more-flag.
                        if (videoInfos == null) {
                            applyVideos(null, NO_INDEX, policy, false);
                            return;
                        }
                        // has_more becomes useList, and the page advances only after the videos
                        // are applied. Failures leave the page unchanged, so the next load retries
                        // the same page.
                        applyVideos(videoInfos.recordings, NO_INDEX, policy, videoInfos.has_more);
                        if (videoInfos.has_more) {
                            pageNumber++;
                        } else {
                            listener.onMoreChanged(false);
                        }
                    }

                    @Override
                    public void notifyError(String message) {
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
        this.listener.setLoading(false);
        this.listener.onMoreChanged(true);
    }
}
