/*
 * Pages through recordings for userId from TopicApi's sorted song endpoint, pageSize at a time.
 * Each load stamps lastRequestTime, and callbacks ignore results and errors from superseded loads.
 * Successful pages are applied with the server's has_more flag, which also decides whether
 * pageNumber advances or the listener is told no more pages remain.
 */
package com.belraren.mobile.ui.video.source2;

import android.os.SystemClock;

import com.belraren.mobile.model.topic.MusicInfo;
import com.belraren.mobile.ui.topic.api.TopicApi;
import com.belraren.mobile.ui.video.UpdateVideoSourcePolicy;

import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;
import app.network.download.SchedulerTransformers;

import io.reactivex.disposables.Disposable;

public class MusicVideoSource extends VideoLoader {

	@Override
	public void load(UpdateVideoSourcePolicy policy) {

		lastRequestTime = SystemClock.elapsedRealtime();
		final long requestTime = lastRequestTime;
		RetrofitClient.getRetrofit().create(TopicApi.class)
				.getSongRecordingsSorted(userId, pageNumber, pageSize)
				.compose(SchedulerTransformers.singleSchedulers())
				.subscribe(new GeneralDataObserver<MusicInfo>(){
					@Override
					public void onDisposable(Disposable d) {
						disposables.add(d);
					}

					@Override
					public void handleValue(MusicInfo value) {
						// A later load has changed lastRequestTime, so this response is dropped
						// without touching the list or the listener.
						if(lastRequestTime != requestTime)
							return;

						if(value == null){
							applyVideos(null, -1, policy, false);
						}else{
							// addSongInfo runs on the response before recordings_info is handed to
							// applyVideos.
							value.addSongInfo();
							applyVideos(value.recordings_info, -1, policy, value.has_more);
							// Advancing after the apply means the next load requests the following
							// page; on the last page the listener is also told directly.
							if(value.has_more){
								pageNumber++;
							}else{
								listener.onMoreChanged(false);
							}
						}
					}

					@Override
					public void notifyError(String message) {
						if(lastRequestTime != requestTime)
							return;

						listener.onFailed();
					}

					@Override
					public void onFailure(Throwable e) {
						if(lastRequestTime != requestTime)
							return;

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
