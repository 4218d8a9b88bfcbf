/*
 * Drives a club's detail screen. It loads club info and pages of stories through ClubService,
 * converts story items into Story objects, and reports each outcome to a ClubDetailView. Results
 * arrive on the threads set by SchedulerTransformers or, for the combined club-and-stories load,
 * on the Android main thread. Every subscription's Disposable goes into one CompositeDisposable,
 * which refresh() clears to cancel outstanding work. The page counter is shared state: it starts
 * at 1, advances after each successful page load, is reset by setPage and can be restored from a
 * ViewState.
 */
package com.belraren.mobile.ui.club.detail;

import android.util.Log;

import androidx.annotation.NonNull;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.club.ApplicationCountInfo;
import com.belraren.mobile.model.club.ClubInfo;
import com.belraren.mobile.model.club.ClubOnTopResult;
import com.belraren.mobile.model.club.ResignClubAdminResult;
import com.belraren.mobile.model.club.SingleStoryInfo;
import com.belraren.mobile.model.club.StoryInfo;
import com.belraren.mobile.model.club.StoryItem;
import com.belraren.mobile.ui.wall.cache.ViewState;
import com.belraren.mobile.ui.wall.delete.WatchTracker;
import com.belraren.mobile.ui.wall.playback.story.Story;
import com.belraren.mobile.ui.wall.playback.story.StoryFactory;

import app.log.LogUtils;
import app.log.StringUtils;
import app.net.observer.SingleGeneralObserver;
import app.network.download.SchedulerTransformers;
import app.util.Pair2;

import io.reactivex.SingleObserver;
import io.reactivex.Maybe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.MaybeObserver;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for a club's detail page and its story list.
 */

public class ClubStoryPresenter extends WatchTracker {


	private static final String TAG = "ClubStoryPresenter";

	/**
	 * Story pages are numbered from 1; refreshItems also requests page 1 directly.
	 */
	private static final int FIRST_PAGE = 1;

	private final ClubService repository;

	/**
	 * When non-empty, loadClubAndStories also fetches this one story alongside the club info.
	 */
	private String storyId;

	/**
	 * Next page to request. It is advanced only on success, so a failed load asks for the same
	 * page again.
	 */
	private int page = FIRST_PAGE;
	/**
	 * Disposable of the latest loadStoryPage request, kept so setPage can cancel it before
	 * restarting from the first page.
	 */
	private Disposable pageLoad;

	private final String clubId;

	/**
	 * When set, loadClubAndStories shows this story alone instead of fetching stories.
	 */
	private Story pendingStory;

	private final ClubDetailView view;

	/**
	 * Collects every subscription so refresh() can cancel them all; clear() leaves the container
	 * usable for later requests.
	 */
	private final CompositeDisposable disposables3 = new CompositeDisposable();

	public ClubStoryPresenter(ClubDetailView view, String clubId) {
		this.view = view;
		this.repository = new ClubRepository();
		this.clubId = clubId;
	}

	public void setStoryId(String storyId) {
		this.storyId = storyId;
	}

	private void loadStoryPage(final int pageIndex) {
		// An empty club id returns without any view callback.
		if (StringUtils.isEmpty(clubId)) {
			return;
		}


		// The request always uses the page field, and pageIndex only reaches onRefreshState. For
		// example, with page at 3, a call with pageIndex 1 still fetches page 3.
		repository.getStories(clubId, page)
				.compose(SchedulerTransformers.observableSchedulers())
				.subscribe(new SingleGeneralObserver<StoryInfo>() {

					@Override
					public void onError(Throwable e) {
						ClubStoryPresenter.this.view.onLoadFinished();
						logError(e);
					}

					@Override
					public void onSubscribe(Disposable d) {
						disposables3.add(d);
						pageLoad = d;
						ClubStoryPresenter.this.view.onRefreshState(pageIndex);
					}

					@Override
					public void handleValue(StoryInfo data) {
						List<Story> items = toStoryItems(data);
						ClubStoryPresenter.this.view.onItemsLoaded(items, data
								.has_more, false);
						// Advanced after the view has the items, so an error leaves page unchanged
						// for the next attempt.
						ClubStoryPresenter.this.page += 1;
					}
				});
	}


	private void loadSingleStory(final int pageIndex) {
		repository.getSingleStory(clubId, storyId)
				.compose(SchedulerTransformers.observableSchedulers())
				.subscribe(new SingleGeneralObserver<SingleStoryInfo>() {

					@Override
					public void onError(Throwable e) {
						ClubStoryPresenter.this.view.onLoadFinished();
						logError(e);
					}

					@Override
					public void onSubscribe(Disposable d) {
						disposables3.add(d);
						ClubStoryPresenter.this.view.onRefreshState(pageIndex);
					}

					@Override
					public void handleValue(SingleStoryInfo data) {
						// A null payload reports status 1 with no item; otherwise the server's
						// status and item are forwarded unchanged.
						int status = 1;
						StoryItem storyItem = null;
						if (data != null) {
							status = data.getStatus();
							storyItem = data.getInfo();
						}
						ClubStoryPresenter.this.view.onStoryLoaded(status, storyItem);
					}
				});
	}

	@Override
	public void setPageSize(int pageSize) {
		// Loads the next story page. The argument becomes pageIndex and does not choose which page
		// is requested.
		loadStoryPage(pageSize);
	}

	@Override
	public int getPageSize() {
		// Returns the next page that will be requested, not a count of items.
		return page;
	}

	public void setPendingStory(Story item) {
		pendingStory = item;
	}

	@NonNull
	private List<Story> toStoryItems(StoryInfo storyInfo) {
		final List<Story> data = new ArrayList<>();
		// Null items and items StoryFactory cannot convert are dropped, so the list can be shorter
		// than storyInfo.stories. It is never null; it is empty when there are no stories.
		if (storyInfo != null && !StringUtils.isEmptyCollection(storyInfo.stories)) {
			for (StoryItem item : storyInfo.stories) {
				if (item != null) {
					Story converted = StoryFactory.create(item);
					if (converted != null) {
						data.add(converted);
					}
				}
			}
		}
		return data;
	}

	public void loadApplicationCount(String clubId) {
		// Uses the clubId argument rather than the field. The count reaches the view through
		// onStoryAdded; failures are only logged and the view is not told.
		repository.getApplicationCount(clubId)
				.compose(SchedulerTransformers.observableSchedulers())
				.subscribe(new SingleObserver<ApplicationCountInfo>() {
					@Override
					public void onSuccess(
							ApplicationCountInfo
									                      applicationCountGeneralResponse) {
						view.onStoryAdded(applicationCountGeneralResponse
								                  .getApplication_count());
					}

					@Override
					public void onError(Throwable e) {
						logError(e);
					}

					@Override
					public void onSubscribe(Disposable d) {
						disposables3.add(d);
					}
				});
	}

	@Override
	public void refreshItems() {
		if (StringUtils.isEmpty(clubId)){
			view.onLoadFinished();
			return;
		}
		// Always requests page 1 and leaves page untouched. NullCheckFilter repeats the null check
		// made in the repository. This error path ends the load without logging.
		repository.getStories(clubId, 1)
				.compose(SchedulerTransformers.<GeneralResponse<StoryInfo>>observableSchedulers())
				.map(NullCheckFilter.INSTANCE)
				.subscribe(new SingleGeneralObserver<StoryInfo>() {
					@Override
					public void onError(Throwable e) {
						view.onLoadFinished();

					}

					@Override
					public void onSubscribe(Disposable d) {
						disposables3.add(d);
					}

					@Override
					public void handleValue(StoryInfo value) {
						List<Story> items = toStoryItems(value);
						view.onNewDataAvailable(items);
					}
				});
	}

	public void setStoryOnTop(final String clubId, String storyId) {
		repository.setStoryOnTop(clubId, storyId)
				.compose(SchedulerTransformers.<GeneralResponse<ClubOnTopResult>>observableSchedulers())
				.subscribe(new SingleObserver<GeneralResponse<ClubOnTopResult>>() {
					@Override
					public void onSuccess(GeneralResponse<ClubOnTopResult> clubOnTopResult) {
						// Only status 0 counts as success. data is non-null here because
						// OnTopResultFilter rejects null data. On error the view gets false and no
						// message.
						boolean ok = clubOnTopResult.data.getStatus() == 0;
						view.onApplyResult(ok, clubOnTopResult.message);

					}

					@Override
					public void onError(Throwable e) {
						view.onApplyResult(false, null);
						logError(e);
					}

					@Override
					public void onSubscribe(Disposable d) {
						disposables3.add(d);
					}
				});
	}


	@Override
	public void setPage(int page) {
		// Cancels only the paginated load started by loadStoryPage, then resets page to 1 and
		// reloads club info and stories as a refresh. The argument is passed on only as pageIndex.
		if (pageLoad != null) {
			pageLoad.dispose();
		}
		this.page = FIRST_PAGE;
		loadClubAndStories(page, true);
	}

	@Override
	public void setFilter(ViewState state) {
		if (state != null) {
			// Restores the next-page counter from the saved position; a null state leaves it
			// unchanged.
			this.page = state.getPosition();
		}
	}

	public void resignAdmin(final String clubId) {
		repository.resignClubAdmin(clubId)
				.compose(SchedulerTransformers.observableSchedulers())
				.subscribe(new SingleObserver<ResignClubAdminResult>() {
					@Override
					public void onSuccess(ResignClubAdminResult resigninfo) {
						// Status 0 means success. The message is the wrapper message that
						// ClubRepository copied onto the result.
						boolean ok = resigninfo.getStatus() == 0;
						view.onDeleteResult(ok, resigninfo.getMessage());
					}

					@Override
					public void onError(Throwable e) {
						view.onDeleteResult(false, e.getMessage());
						logError(e);
					}

					@Override
					public void onSubscribe(Disposable d) {
						disposables3.add(d);
					}
				});

	}

	@Override
	public void refresh() {
		// Cancels all outstanding requests without reloading anything.
		disposables3.clear();
	}


	public void loadClubAndStories(final int pageIndex, final boolean isRefresh) {
		// With a pending story, the view gets that one story right away with both flags false.
		// Club info is fetched only to check its status, and neither storyId nor page is used.
		if (pendingStory != null) {
			List<Story> items = new ArrayList<>(1);
			items.add(pendingStory);
			repository.getClubInfo(clubId)
					.map(new Function<GeneralResponse<ClubInfo>, ClubInfo>() {
						@Override
						public ClubInfo apply(
								GeneralResponse<ClubInfo> clubInfoGeneralResponse) throws
								Exception {
							return clubInfoGeneralResponse.data;
						}
					})
					.compose(SchedulerTransformers.<ClubInfo>observableSchedulers())
					.subscribe(new SingleObserver<ClubInfo>() {
						@Override
						public void onSuccess(ClubInfo info) {
							// A non-zero club status goes to onStoryRemoved instead of showing the
							// club.
							if (info.status != 0) {
								view.onStoryRemoved(info.status);
							}else {
								view.onClubInfoLoaded(info);
							}
						}

						@Override
						public void onError(Throwable e) {
							view.onLoadFinished();
							logError(e);
						}

						@Override
						public void onSubscribe(Disposable d) {
							disposables3.add(d);
							view.onRefreshState(pageIndex);
						}
					});
			// Called right after subscribing, so the story is shown without waiting for the club
			// info request.
			view.onItemsLoaded(items, false, false);
			return;
		}

		if (StringUtils.isEmpty(clubId)) {
			return;
		}

		// The single-story load runs beside the chain below, and each reports to the view on its
		// own.
		if (!StringUtils.isEmpty(storyId)) {
			loadSingleStory(pageIndex);
		}


		// Club info is fetched first, and only a club with status 0 leads to a story-page request.
		// That result is paired with the club info so the view gets both in one onSuccess.
		repository.getClubInfo(clubId)
				.map(new Function<GeneralResponse<ClubInfo>, ClubInfo>() {
					@Override
					public ClubInfo apply(
							GeneralResponse<ClubInfo> clubInfoGeneralResponse) throws
							Exception {
						return clubInfoGeneralResponse.data;
					}
				})
				.compose(SchedulerTransformers.<ClubInfo>observableSchedulers())
				.flatMapMaybe(new Function<ClubInfo, Maybe<Pair2<StoryInfo,
						ClubInfo>>>() {

					@Override
					public Maybe<Pair2<StoryInfo, ClubInfo>>
					apply(final ClubInfo clubInfo) throws Exception {
						int status = clubInfo.status;
						if (status != 0) {
							view.onStoryRemoved(status);
							// An empty Maybe completes without onSuccess, so a removed club loads
							// no stories and page stays the same.
							return Maybe.empty();
						}
						// Reads page when club info arrives, e.g. 1 right after setPage.
						return Maybe.fromSingle(repository.getStories(clubId, page)
								.map(new Function<GeneralResponse<StoryInfo>,
										Pair2<StoryInfo, ClubInfo>>() {
									@Override
									public Pair2<StoryInfo,
											ClubInfo>
									apply(GeneralResponse<StoryInfo> listGeneralResponse)
											throws
											Exception {
										StoryInfo info = listGeneralResponse.data;
										return new Pair2<>(info, clubInfo);
									}
								}));
					}
				})
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new MaybeObserver<Pair2<StoryInfo, ClubInfo>>() {
					@Override
					public void onError(Throwable e) {
						view.onLoadFinished();
						logError(e);
					}

					@Override
					public void onSubscribe(Disposable d) {
						disposables3.add(d);
						ClubStoryPresenter.this.view.onRefreshState(pageIndex);
					}

					@Override
					public void onSuccess(Pair2<StoryInfo, ClubInfo> pair) {
						StoryInfo storyInfo = pair.getFirst();
						ClubInfo clubInfo = pair.getSecond();
						view.onClubInfoLoaded(clubInfo);
						// page advances before the items are handed over, so a following load asks
						// for the next page.
						page += 1;
						List<Story> items = toStoryItems(storyInfo);
						view.onItemsLoaded(items,
								storyInfo.has_more, isRefresh);
					}

					@Override
					public void onComplete() {
						// do nothing
					}
				});


	}

	public void quitClub(final String clubId) {
		repository.quitClub(clubId)
				.compose(SchedulerTransformers.observableSchedulers())
				.subscribe(new SingleObserver<String>() {
					@Override
					public void onSuccess(String result) {
						// On success the view gets the server message. On failure it gets the
						// exception message, which for a non-zero error code is also the server
						// message.
						view.onQuitResult(true, result);
					}

					@Override
					public void onError(Throwable e) {
						view.onQuitResult(false, e.getMessage());
						logError(e);
					}

					@Override
					public void onSubscribe(Disposable d) {
						disposables3.add(d);
					}
				});
	}

	public void cancelStoryOnTop(final String clubId, String storyId) {
		repository.cancelStoryOnTop(clubId, storyId)
				.compose(SchedulerTransformers.<GeneralResponse<ClubOnTopResult>>observableSchedulers())
				.subscribe(new SingleObserver<GeneralResponse<ClubOnTopResult>>() {
					@Override
					public void onSuccess(GeneralResponse<ClubOnTopResult> clubOnTopResult) {
						// data is non-null here because ClubOnTopFilter rejects null data; only
						// status 0 counts as success.
						boolean ok = clubOnTopResult.data.getStatus() == 0;
						view.onApplyResult(ok, clubOnTopResult.message);

					}

					@Override
					public void onError(Throwable e) {
						view.onApplyResult(false, null);
						logError(e);
					}

					@Override
					public void onSubscribe(Disposable d) {
						disposables3.add(d);
					}
				});
	}

	private void logError(Throwable e) {
		// Every error path except refreshItems's logs the full stack trace through here.
		LogUtils.logWtf(TAG, Log.getStackTraceString(e));
	}
}
