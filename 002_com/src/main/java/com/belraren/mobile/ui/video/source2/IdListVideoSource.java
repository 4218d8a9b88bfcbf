/*
 * Treats userId as a comma-separated list of video ids and fetches the recordings for a window of
 * up to forty ids around currentIndex. The window runs from twenty before the index to twenty
 * after, clipped to the list, and the index is rebased into the window when the response arrives
 * so applyVideos positions on the same video. There is no paging: every result is applied with no
 * more pages.
 */
package com.belraren.mobile.ui.video.source2;

import android.os.SystemClock;
import android.text.TextUtils;

import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.video.UpdateVideoSourcePolicy;
import com.belraren.mobile.ui.video.VideoApi;

import app.log.StringUtils;
import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;
import app.network.download.SchedulerTransformers;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IdListVideoSource extends VideoLoader {

	@Override
	public void load(UpdateVideoSourcePolicy policy) {

		lastRequestTime = SystemClock.elapsedRealtime();
		final long requestTime = lastRequestTime;

		// Without an id list nothing is requested and the listener is not notified.
		if(StringUtils.isEmpty(userId)){
			return;
		}

		List<String> ids = Arrays.asList(TextUtils.split(userId, ","));
		int length = ids.size();
		// An out-of-range index falls back to the first id; for example index 7 with 5 ids becomes
		// 0.
		if(currentIndex < 0 || currentIndex >= length){
			currentIndex = 0;
		}

		// 取当前位置前后各 20 个 id
		int start = currentIndex - 20;
		int end = currentIndex + 20;
		if(start < 0){
			start = 0;
		}
		// end is exclusive for subList, so it is capped at length rather than length - 1; with 10
		// ids and index 3 the window is 0..10.
		if(end >= length){
			end = length;
		}

		// Rebase the index into the window, which is min(index, 20). Example: 50 ids and index 35
		// give window 15..49 (35 ids), and index 20 is still id 35. The rebased index is stored
		// only once a response arrives, so a failed request leaves the full-list index intact.
		final int windowIndex = currentIndex >= 20? 20 : currentIndex;
		String content = TextUtils.join(",", ids.subList(start, end));

		RetrofitClient.getRetrofit().create(VideoApi.class)
				.fetchRecordings(content)
				.compose(SchedulerTransformers.singleSchedulers())
				.subscribe(new GeneralDataObserver<ArrayList<VideoInfo>>(){
					@Override
					public void onDisposable(Disposable d) {
						disposables.add(d);
					}

					@Override
					public void handleValue(ArrayList<VideoInfo> value) {
						if(lastRequestTime != requestTime)
							return;

						// Stored only after the stale-request check, so a superseded response does
						// not rebase the index.
						currentIndex = windowIndex;
						if(value == null){
							applyVideos(null, -1, policy, false);
						}else{
							// Passes the rebased index so applyVideos positions on that place in
							// the returned list.
							applyVideos(value, currentIndex, policy, false);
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
		// The single window is the whole result, so the end state reports nothing more to load.
		listener.setLoading(false);
		listener.onMoreChanged(false);
	}
}
