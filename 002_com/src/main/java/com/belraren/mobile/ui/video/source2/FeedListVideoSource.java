/*
 * Base for feed loaders that page through FeedListData from a subclass's request() and mirror what
 * they apply into shared caches. load subscribes to request(), removes recordings already in the
 * source list when appending, and calls applyVideos. applyVideos does the inherited work, then
 * converts the videos to Story items and stores them under categoryId in MemoryItemCache, along
 * with pageNumber and the has-more flag in ViewStateStore.
 */
package com.belraren.mobile.ui.video.source2;

import androidx.annotation.NonNull;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.personal.FeedListData;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.video.UpdateVideoSourcePolicy;
import com.belraren.mobile.ui.wall.cache.MemoryItemCache;
import com.belraren.mobile.ui.wall.cache.ViewStateStore;

import app.log.LogUtils;
import app.log.StringUtils;
import app.net.observer.SingleGeneralObserver;
import app.network.download.SchedulerTransformers;

import com.belraren.mobile.ui.wall.playback.story.RecordingStory;
import com.belraren.mobile.ui.wall.playback.story.Story;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public abstract class FeedListVideoSource extends VideoLoader {

	/**
	 * Key under which this loader's items and view state are stored in MemoryItemCache and
	 * ViewStateStore.
	 */
	private int categoryId;

	/**
	 * Subclasses pass their loader type and cache category; PersonalFeedVideoSource passes 11 and
	 * 1.
	 */
	FeedListVideoSource(int type, int categoryId) {
		loaderType = type;
		this.categoryId = categoryId;
	}

	@Override
	public void load(final UpdateVideoSourcePolicy policy) {

		request().compose(SchedulerTransformers.observableSchedulers())
				.subscribe(new SingleGeneralObserver<FeedListData>() {
					@Override
					public void onError(Throwable e) {
						listener.onFailed();
					}

					@Override
					public void onSubscribe(Disposable d) {
						disposables.add(d);
					}

					@Override
					public void handleValue(FeedListData feedListData) {
						//判断提取出来的数据是否为有效
						if(feedListData == null || StringUtils.isNullOrEmpty(feedListData.recordings)){
							// A missing or empty recordings list ends paging: an empty apply with
							// hasMore false, then an explicit no-more signal to the listener.
							applyVideos(null, -1, policy, false);
							listener.onMoreChanged( false);
						}else {

							//如果为追加逻辑，还需要在内存中执行去重
							if (policy == UpdateVideoSourcePolicy.APPEND) {

								//如果内存中，已经有了指定的视频，则直接跳过
								getSourceList().excludeExisting(feedListData.recordings);

								//如果请求到的视频，与内存中的全部重复
								if (feedListData.recordings.size() == 0) {
									LogUtils.logError("All the response videos already exist in the current list");

									// Nothing new to show, so an empty result is applied and
									// pageNumber is left unchanged.
									applyVideos(null, -1, policy, false);
									return;
								}
							}
							//如果后台标识还有更多
							if (feedListData.has_more) {
								// Incremented before applyVideos so that ViewStateStore records
								// the page number the next load will request.
								pageNumber++;
								applyVideos(feedListData.recordings, -1, policy, true);
							} else {
								applyVideos(feedListData.recordings, -1, policy, false);
							}
						}
					}
				});
	}

	/**
	 * Subclasses build the request for the current pageNumber; load adds the schedulers and the
	 * subscription.
	 */
	abstract Single<GeneralResponse<FeedListData>> request();

	@Override
	public void applyEndState() {

		listener.setLoading(false);
		listener.onMoreChanged(true);
	}

	@Override
	protected void applyVideos(
			List<VideoInfo> videoInfos, int position, UpdateVideoSourcePolicy policy, boolean hasMore) {

		super.applyVideos(videoInfos, position, policy, hasMore);

		// REPLACE has no break, so after clearing the category's stored position it falls through
		// and stores items exactly as APPEND does; any other policy touches neither cache.
		switch(policy){
			case REPLACE:

				MemoryItemCache.getInstance().clearPosition(categoryId);

			case APPEND:

				List<Story> listItems = toListItems(videoInfos);

				MemoryItemCache.getInstance().putItems(categoryId, listItems);
				ViewStateStore.getInstance().updateState(categoryId, pageNumber, hasMore);
		}
	}

	/**
	 * A null list gives an empty list and null entries are skipped, so putItems always receives a
	 * non-null list with no null items.
	 */
	private @NonNull
	List<Story> toListItems(List<VideoInfo> videoInfos){

		List<Story> listItems = new ArrayList<>();
		if(videoInfos == null)
			return listItems;

		for(VideoInfo videoInfo : videoInfos){
			if(videoInfo != null){
				listItems.add(RecordingStory.fromVideoInfo(videoInfo));
			}
		}

		return listItems;
	}
}
