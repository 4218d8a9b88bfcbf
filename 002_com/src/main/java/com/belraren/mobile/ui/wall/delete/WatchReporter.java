/*
 * Reports how much of a recording was watched, both to the play-report API and as an analytics
 * event. It also declares the paging, filter and refresh operations that a concrete controller
 * must supply. Each report request joins the shared disposables so the owner can cancel it, and
 * its result and any error are ignored.
 */
package com.belraren.mobile.ui.wall.delete;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;

import app.log.DeviceUtils;
import app.network.download.SchedulerTransformers;
import app.util.AnalyticsEvents;
import app.util.AppAnalytics;
import app.util.PlayReportApi;

import com.belraren.mobile.ui.video.player.VideoPlayerManager;
import com.belraren.mobile.ui.wall.cache.ViewState;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;

/**
 * Watchable feed manager
 */

public abstract class WatchReporter {

    protected CompositeDisposable disposables = new CompositeDisposable();

    @SuppressLint("CheckResult")
    public void reportWatch(String recordingId, int status, boolean watchAll) {
        if (TextUtils.isEmpty(recordingId)) {
            return;
        }

        // Watching everything reports the full duration instead of the current position. The value
        // is then integer-divided by 1000, so 95,400 becomes 95, matching the _s keys below.
        long position = watchAll ? VideoPlayerManager.getInstance().getDuration() : VideoPlayerManager.getInstance().getCurrentPosition();
        position /= 1000L;

        PlayReportApi.reportPlay(recordingId, status, position).doOnSubscribe(disposables::add).compose(SchedulerTransformers.singleSchedulers()).subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());

        Bundle bundle = new Bundle();
        bundle.putString("watched_s", String.valueOf(position));
        // Duration is read again here, so total_s holds the full length even when watchAll is
        // false.
        bundle.putString("total_s", String.valueOf(VideoPlayerManager.getInstance().getDuration() / 1000L));
        bundle.putString("recording_id", recordingId);
        bundle.putString("device_id", DeviceUtils.getDeviceId2());
        AppAnalytics.logEvent(AnalyticsEvents.watchTime, bundle);
    }

    public abstract void refresh();

    public abstract void setPage(int page);

    public abstract void setFilter(ViewState viewState);

    public abstract int getPageSize();

    public abstract void setPageSize(int pageSize);
}
