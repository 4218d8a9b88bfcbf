/*
 * Loads the home feed, either from a queued push or splash-ad value or as a fresh batch of up to
 * twenty home videos. When CurrentSource holds a value, load hands this visitor to it, and visit
 * fetches that video's detail together with the feed, merges them and replaces the list. Otherwise
 * the feed is filtered off the main thread, dropping liked videos and those already in
 * VideoDatabase, before reaching applyVideos. Every applyVideos call here reports more pages, and
 * an empty result also posts a VideoUiHelper event on EventBus.
 */
package com.belraren.mobile.ui.video.source2;

import android.os.SystemClock;

import com.alibaba.fastjson.JSONObject;
import com.belraren.library.http.exception.ApiException;
import com.belraren.mobile.database.VideoDatabase;
import com.belraren.mobile.model.main.SplashVideoAdEvent;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.push.PushEvent;
import com.belraren.mobile.ui.video.UpdateVideoSourcePolicy;
import com.belraren.mobile.ui.video.VideoApi;
import com.belraren.mobile.ui.video.VideoUiHelper;
import com.belraren.mobile.ui.video.source.PushEventHolder;
import com.belraren.mobile.ui.video.source.CurrentSource;
import com.belraren.mobile.ui.video.source.SplashAdHolder;
import com.belraren.mobile.ui.video.source.ValueHolder;
import com.belraren.mobile.ui.video.source.ValueVisitor;

import app.log.StringUtils;
import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;
import app.network.download.SchedulerTransformers;
import app.util.KeyRegistry;
import app.util.VideoRecordingFilter;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HomeVideoSource extends VideoLoader implements ValueVisitor{

	/**
	 * Sets loader type 0; the home requests use neither userId nor pageNumber.
	 */
	public HomeVideoSource() {
		loaderType = 0;
	}

	@Override
	public void load(UpdateVideoSourcePolicy policy) {

		lastRequestTime = SystemClock.elapsedRealtime();
		final long requestTime = lastRequestTime;

		// A pending push or splash value takes priority: this source is handed to CurrentSource as
		// the visitor instead of fetching the plain feed, and no stale-request check applies on
		// that path.
		if(CurrentSource.getInstance().hasCurrent()){
			CurrentSource.getInstance().consume(this);
		}else{
			JSONObject param = new JSONObject();
			// Only a limit of twenty is sent; there is no page parameter, so each load asks for a
			// fresh batch.
			param.put("limit", 20);

			RetrofitClient.getRetrofit().create(VideoApi.class)
					.fetchHomeVideos(param)
					.compose(SchedulerTransformers.singleSchedulers())
					.subscribe(new GeneralDataObserver<ArrayList<VideoInfo>>(){
						@Override
						public void onDisposable(Disposable d) {
							disposables.add(d);
						}

						@Override
						public void handleValue(ArrayList<VideoInfo> value){
							if(lastRequestTime != requestTime)
								return;

							if(value == null) {
								// A null body is applied as an empty list but still with hasMore
								// true, unlike the paged sources, which pass false.
								applyVideos(null, -1, policy, true);
							}else {

								// 先筛掉已点赞的视频，再筛掉本地库中已有的视频
								Disposable disposable = Observable.fromIterable(value)
										.subscribeOn(Schedulers.io())
										.filter(p -> p != null && p.aside != null && !p.aside.liked)
										.toList()
										.observeOn(Schedulers.io())
										.subscribe(notLiked -> {

											// Runs one VideoDatabase lookup per remaining video on
											// the io scheduler and switches to the main thread
											// only for applyVideos.
											disposables.add(Observable.fromIterable(notLiked)
													.subscribeOn(Schedulers.io())
													.filter(p -> VideoDatabase.getInstance().videoDao().findById(p.recording_id) == null)
													.toList()
													.observeOn(AndroidSchedulers.mainThread())
													.subscribe(notCached -> {
														applyVideos(notCached, -1, policy, true);
													}, error -> {
														// If a database lookup fails, the liked-filtered
														// list is applied unfiltered by the cache instead of
														// reporting a failure.
														applyVideos(notLiked, -1, policy, true);
													}));
										});

								// The outer chain is tracked here; the inner database
								// subscription is added to disposables when it starts.
								disposables.add(disposable);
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

	}

	@Override
	public void applyEndState() {
		// Unlike the other sources, the home end state leaves loading set to true and more content
		// available.
		listener.setLoading(true);
		listener.onMoreChanged( true);
	}

	@Override
	public void visit(ValueHolder valueHolder) {

		// Push values load their video and then mark its id in KeyRegistry when the id is
		// non-empty; splash ads load the same way without marking; any other holder is ignored.
		if(valueHolder instanceof PushEventHolder){
			PushEvent pushEvent = ((PushEventHolder) valueHolder).getValue();
			loadWithPushEvent(pushEvent.getVideoId(), pushEvent);

			String videoId = pushEvent.getVideoId();
			if(!StringUtils.isEmpty(videoId)){

				//标记推送的视频
				KeyRegistry.getInstance().markKey(videoId);
			}
		}else if(valueHolder instanceof SplashAdHolder){
			SplashVideoAdEvent event = ((SplashAdHolder) valueHolder).getValue();
			loadWithPushEvent(event.getVideoId(), event);
		}
	}

	@Override
	protected void applyVideos(
			List<VideoInfo> videoInfos, int position, UpdateVideoSourcePolicy policy, boolean hasMore) {

		super.applyVideos(videoInfos, position, policy, hasMore);

		// Covers null input and the case where filtering removed every fetched video; the event is
		// posted after the inherited update.
		if(StringUtils.isNullOrEmpty(videoInfos)){
			EventBus.getDefault().post(new VideoUiHelper());
		}
	}

	/**
	 * Combines the detail of videoId with a twenty-item home feed through zipWith, which throws
	 * ApiException on the first unsuccessful response, attaches the event to the detail video and
	 * merges both lists with VideoRecordingFilter. Any error, including either ApiException, ends
	 * in onFailed.
	 */
	private void loadWithPushEvent(String videoId, Object event){
		JSONObject param = new JSONObject();
		param.put("limit", 20);

		RetrofitClient.getRetrofit().create(VideoApi.class)
				.fetchVideo(videoId).singleOrError()
				.zipWith(RetrofitClient.getRetrofit().create(VideoApi.class)
						.fetchHomeVideos(param).singleOrError(), (detailResponse, feedResponse) -> {

					if(!detailResponse.isSuccess()){
						throw new ApiException(detailResponse.code, detailResponse.message);
					}

					if(!feedResponse.isSuccess()){
						throw new ApiException(feedResponse.code, feedResponse.message);
					}

					// The event is attached to the detail video before merging, so the marker
					// travels with it into the list. A null detailResponse.data with a non-null
					// event throws here and ends in onError.
					attachEvent(event, detailResponse.data);

					return new VideoRecordingFilter(detailResponse.data, feedResponse.data).collectUniqueVideos();
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new SingleObserver<List<VideoInfo>>() {
					@Override
					public void onSuccess(List<VideoInfo> value) {

						// Always REPLACE with hasMore true, whatever policy the caller of load
						// used, since this path does not receive it.
						applyVideos(value, -1, UpdateVideoSourcePolicy.REPLACE, true);

					}

					@Override
					public void onError(Throwable e) {
						listener.onFailed();
					}

					@Override
					public void onSubscribe(Disposable d) {
						disposables.add(d);
					}
				});
	}

	/**
	 * A PushEvent is stored on the detail video, a SplashVideoAdEvent only sets its advertisement
	 * flag, and a null or other event leaves the video unchanged.
	 */
	private void attachEvent(Object event, VideoInfo videoInfo){

		if(event == null){
			return;
		}

		if(event instanceof PushEvent){
			videoInfo.pushEvent = (PushEvent)event;
		}else if(event instanceof SplashVideoAdEvent){
			videoInfo.isSplashVideoAdvertisement = true;
		}
	}
}
