/*
 * Pages through works for userId via PersonalApi's getWorks. Each load records lastRequestTime and
 * every callback compares it with its own stamp, so only the most recent load applies results or
 * reports failure. Unlike the getUserWorks sources, the response goes to applyVideos without
 * addUserInfo.
 */
package com.belraren.mobile.ui.video.source2;

import android.os.SystemClock;

import com.belraren.mobile.model.personal.WorksInfo;
import com.belraren.mobile.ui.personal.PersonalApi;
import com.belraren.mobile.ui.video.UpdateVideoSourcePolicy;

import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;
import app.network.download.SchedulerTransformers;

import io.reactivex.disposables.Disposable;

public class WorksVideoSource extends VideoLoader {

	@Override
	public void load(UpdateVideoSourcePolicy policy) {

		lastRequestTime = SystemClock.elapsedRealtime();
		final long requestTime = lastRequestTime;

		// The third argument to getWorks is fixed at 1 for every page.
		RetrofitClient.getRetrofit().create(PersonalApi.class)
				.getWorks(userId, pageNumber, 1)
				.compose(SchedulerTransformers.singleSchedulers())
				.subscribe(new GeneralDataObserver<WorksInfo>(){

					@Override
					public void onDisposable(Disposable disposable) {
						disposables.add(disposable);
					}

					@Override
					public void handleValue(WorksInfo value) {

						if(lastRequestTime != requestTime)
							return;

						if(value == null) {
							applyVideos(null, -1, policy, false);
						}else{
							// has_more both sets hasMore for applyVideos and decides between
							// advancing pageNumber and telling the listener no more pages remain.
							applyVideos(value.recordings, -1, policy, value.has_more);
							if(value.has_more){
								pageNumber++;
							}else{
								listener.onMoreChanged( false);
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
		listener.onMoreChanged( true);
	}
}
