/*
 * Pages through getUserWorks like UserVideoSource, except that the first page keeps the current
 * position. Each load stamps lastRequestTime so stale responses and errors are dropped,
 * addUserInfo runs on every response, and has_more decides whether pageNumber advances or the
 * listener is told the end was reached.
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

public class UserWorksVideoSource extends VideoLoader {

	@Override
	public void load(UpdateVideoSourcePolicy policy) {

		lastRequestTime = SystemClock.elapsedRealtime();
		final long requestTime = lastRequestTime;

		RetrofitClient.getRetrofit().create(PersonalApi.class)
				.getUserWorks(userId, pageNumber)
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
							value.addUserInfo();
							// The check runs before the increment below, so only the first page
							// (pageNumber 1) passes currentIndex to applyVideos; page 2 onward
							// passes -1.
							if(pageNumber == 1){

								applyVideos(value.recordings, currentIndex, policy, value.has_more);
							}else{
								applyVideos(value.recordings, -1, policy, value.has_more);
							}
							// After page 1 with more available, pageNumber becomes 2, so later
							// loads take the -1 branch above.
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
