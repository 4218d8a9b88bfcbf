/*
 * Pages through place videos for userId from PlaceApi. Unlike the sources built on
 * GeneralDataObserver, it checks the raw GeneralResponse itself in a map step, so a rejected
 * response surfaces as an error that passes through login-error handling before the listener hears
 * onFailed. Each load stamps lastRequestTime and results of superseded loads are dropped;
 * pageNumber advances while has_more is true.
 */
package com.belraren.mobile.ui.video.source2;

import android.os.SystemClock;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.place.PlaceVideoInfo;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.place.api.PlaceApi;
import com.belraren.mobile.ui.video.UpdateVideoSourcePolicy;
import com.belraren.mobile.ui.video.ResponseChecker;

import app.net.RetrofitClient;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class PlaceVideoSource extends VideoLoader {

	@Override
	public void load(UpdateVideoSourcePolicy policy) {

		lastRequestTime = SystemClock.elapsedRealtime();
		final long requestTime = lastRequestTime;

		RetrofitClient.getRetrofit().create(PlaceApi.class)
				.fetchPlaceVideosPage(userId, pageNumber, pageSize)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.map(new Function<GeneralResponse<PlaceVideoInfo>, PlaceVideoInfo>(){

					// Runs after observeOn, so the check executes on the main thread;
					// ResponseChecker decides which responses throw.
					@Override
					public PlaceVideoInfo apply(GeneralResponse<PlaceVideoInfo> response) throws Exception {
						ResponseChecker.checkResponse(response);

						// RxJava 2 rejects a null from map, so a response with null data ends in
						// onError rather than onSuccess.
						return response.data;
					}
				})
				.subscribe(new SingleObserver<PlaceVideoInfo>() {
					@Override
					public void onSuccess(PlaceVideoInfo value) {
						if(lastRequestTime != requestTime)
							return;

						// A missing recordings list is applied as empty with no more pages, and
						// pageNumber is left unchanged.
						List<VideoInfo> videoInfos = value.recordings_info;
						if (videoInfos == null) {
							applyVideos(null, -1, policy, false);
						} else {
							applyVideos(videoInfos, -1, policy, value.has_more);
							if(value.has_more){
								pageNumber++;
							}else{

								listener.onMoreChanged(false);
							}
						}
					}

					@Override
					public void onError(Throwable e) {
						if(lastRequestTime != requestTime)
							return;

						// Errors from a superseded load return above, so only the latest load
						// reaches login handling and onFailed.
						ResponseChecker.handleLoginError(e);

						listener.onFailed();
					}

					@Override
					public void onSubscribe(Disposable d) {
						disposables.add(d);
					}
				});
	}

	@Override
	public void applyEndState() {
		listener.setLoading(false);
		listener.onMoreChanged(true);
	}
}
