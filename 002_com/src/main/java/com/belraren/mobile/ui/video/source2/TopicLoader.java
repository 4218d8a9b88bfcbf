/*
 * Loads a topic's recordings page by page for the handed-over source key, using the page number
 * and page size VideoLoader read from the shared VideoDataSource. Each load stamps lastRequestTime
 * with the elapsed-time clock and keeps its own copy. Every callback compares the two and drops
 * the answer or error of any load that a newer one has replaced.
 */
package com.belraren.mobile.ui.video.source2;

import android.os.SystemClock;

import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;
import app.network.download.SchedulerTransformers;

import com.belraren.mobile.model.topic.TopicInfo;
import com.belraren.mobile.ui.topic.api.TopicApi;
import com.belraren.mobile.ui.video.UpdateVideoSourcePolicy;

import io.reactivex.disposables.Disposable;

public class TopicLoader extends VideoLoader {
    @Override
    public void load(final UpdateVideoSourcePolicy policy) {
        lastRequestTime = SystemClock.elapsedRealtime();
        // The next load overwrites the field, while this copy stays with this call's callbacks.
        final long requestTime = lastRequestTime;
        RetrofitClient.getRetrofit().create(TopicApi.class)
                .getTopicRecordings(userId, pageNumber, pageSize)
                .compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver<TopicInfo>() {
                    @Override
                    public void onDisposable(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void handleValue(TopicInfo topicInfo) {
                        if (lastRequestTime != requestTime) {
                            return;
                        }
                        // A null body reports an empty answer and leaves the page number and
                        // more-flag alone.
                        if (topicInfo == null) {
                            applyVideos(null, NO_INDEX, policy, false);
                            return;
                        }
                        // A key that is not a number only skips this call; the answer is still
                        // applied.
                        try {
                            topicInfo.setTopicInfo(Long.valueOf(userId));
                        } catch (NumberFormatException e) {
                            // ignored
                        }
                        topicInfo.addTopicInfo();
                        // has_more is passed on as useList, and the page advances only after the
                        // videos are applied. An error leaves the page unchanged, so a retry asks
                        // for the same page.
                        applyVideos(topicInfo.recordings_info, NO_INDEX, policy, topicInfo.has_more);
                        if (topicInfo.has_more) {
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
        listener.setLoading(false);
        listener.onMoreChanged(true);
    }
}
