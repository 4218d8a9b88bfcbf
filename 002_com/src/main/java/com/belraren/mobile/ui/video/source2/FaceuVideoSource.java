/*
 * Loads one page of recordings for userId from TopicApi's getFaceuRecordings and passes it to the
 * inherited applyVideos. Each call stamps lastRequestTime, and every callback drops its result if
 * a newer load has restamped it, so only the latest request reaches the listener. pageNumber
 * advances only while the server reports more pages.
 */
package com.belraren.mobile.ui.video.source2;

import android.os.SystemClock;

import com.belraren.mobile.model.topic.FaceuInfo;
import com.belraren.mobile.ui.topic.api.TopicApi;
import com.belraren.mobile.ui.video.UpdateVideoSourcePolicy;

import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;
import app.network.download.SchedulerTransformers;

import io.reactivex.disposables.Disposable;

public class FaceuVideoSource extends VideoLoader {

	@Override
	public void load(UpdateVideoSourcePolicy policy) {
		// The elapsed-realtime stamp identifies this request; the final copy lets each callback
		// detect that a later load has started.
		lastRequestTime = SystemClock.elapsedRealtime();
		final long requestTime = lastRequestTime;
		RetrofitClient.getRetrofit().create(TopicApi.class)
				.getFaceuRecordings(userId, pageNumber, pageSize)
				.compose(SchedulerTransformers.singleSchedulers())
				.subscribe(new GeneralDataObserver<FaceuInfo>(){
					@Override
					public void onDisposable(Disposable d) {
						disposables.add(d);
					}

					@Override
					public void handleValue(FaceuInfo value) {
						if(lastRequestTime != requestTime)
							return;

						if(value == null){
							applyVideos(null, -1, policy, false);
						}else{
							applyVideos(value.videoInfoList, -1, policy, value.hasMore);
							// Advancing after the apply means the next load asks for the following
							// page; when there is no more, the listener is told directly as well.
							if(value.hasMore){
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
