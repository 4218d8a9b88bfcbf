/*
 * Opens the record screen with a video's song as background music. startRecord checks for a double
 * click, login and RecordState.canRecord first. It then resolves a local song path, either from a
 * cached FileCache file or through a download shown in a progress dialog. On success it builds
 * BGMInfo and RecordActivityParams with the video's first faceu id and navigates; failures are
 * only logged. Every subscription goes into the caller's CompositeDisposable so the caller can end
 * it.
 */
package com.belraren.mobile.ui.video.gallery.list;

import android.content.Context;

import com.belraren.mobile.model.record.BGMInfo;
import com.belraren.mobile.model.record.TOPInfo;
import com.belraren.mobile.model.video.SongInfo;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.record.RecordActivityParams;
import com.belraren.mobile.ui.record.RecordState;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.dialog.ProgressDialog;
import com.belraren.shortvideo.R;

import app.util.AnimationHelper;
import app.util.NavigationUtils;
import app.cache.FileCache;
import app.config.StorageConfig;
import app.log.ExecutorUtils;
import app.log.LogUtils;
import app.log.StringUtils;
import app.network.download.DownloadObserver;
import app.network.download.RetrofitClient;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;

public class RecordMusicHelper {
	private static final String TAG = "RecordMusicHelper";

	/**
	 * Null when the video or its topic_info is missing.
	 */
	private static TOPInfo toTopInfo(VideoInfo videoInfo) {
		if (videoInfo == null || videoInfo.topic_info == null) {
			return null;
		}

		return TOPInfo.build(videoInfo.topic_info);
	}

	/**
	 * 录频
	 */
	public static void startRecord(CompositeDisposable disposables, Context context, VideoInfo videoInfo) {
		if (AnimationHelper.isDoubleClick()) {
			return;
		}

		// Logged-out users are sent to login, tagged with the source "record", and nothing else
		// runs.
		if (!UserSession.getInstance().isLoggedIn()) {
			NavigationUtils.navigateToLoginFrom(context, "record");
			return;
		}

		if (!RecordState.canRecord(context)) {
			return;
		}

		// song_info may be null; resolveSongPath then emits an error, so onSuccess can use
		// songInfo safely.
		SongInfo songInfo = videoInfo.song_info;
		TOPInfo topInfo = toTopInfo(videoInfo);

		int faceuId = getFaceuId(videoInfo);

		resolveSongPath(disposables, context, songInfo)
				.subscribe(new SingleObserver<String>() {
					@Override
					public void onSubscribe(Disposable d) {
						disposables.add(d);
					}

					@Override
					public void onSuccess(String localSongPath) {
						BGMInfo bgmInfo = BGMInfo.buildForRecord(songInfo.id, localSongPath, songInfo.name, songInfo.singer, songInfo.cover);
						RecordActivityParams recordParams = new RecordActivityParams.Builder()
								.setBgmInfo(bgmInfo)
								.setFaceUId(faceuId)
								.setHasExtraFlow(true)
								.build();

						NavigationUtils.navigateToRecord(context, recordParams);
					}

					@Override
					public void onError(Throwable e) {
						// Only logged here; a failed download has already shown its own toast.
						LogUtils.logWtf(TAG, e.toString());
					}

				});
	}

	/**
	 * 0 when there is no video or the faceus list is empty; otherwise the id of the first entry.
	 */
	private static int getFaceuId(VideoInfo videoInfo) {
		if (videoInfo == null) {
			return 0;
		}

		if (StringUtils.isEmpty(videoInfo.faceus)) {
			return 0;
		}

		return videoInfo.faceus.get(0).id;
	}

	/**
	 * Checks in order: null song, empty url, existing cached file, then download. The cache lookup
	 * runs now, at call time, but a download starts only on subscribe.
	 */
	private static Single<String> resolveSongPath(CompositeDisposable disposables, Context context, SongInfo songInfo) {
		if (songInfo == null) {
			return Single.error(new Exception("songInfo == null"));
		}

		String songUrl = songInfo.url;
		if (StringUtils.isEmpty(songUrl)) {
			return Single.error(new Exception("song url is empty"));

		}

		FileCache fileCache = FileCache.getInstance();
		File cacheFile = fileCache.getFile(songUrl);
		boolean fileCached = cacheFile != null && cacheFile.exists();
		if (fileCached) {
			return Single.just(cacheFile.getAbsolutePath());
		}

		// 歌曲还需要下载
		return downloadSong(disposables, context, songUrl);
	}

	private static Single<String> downloadSong(CompositeDisposable disposables, Context context, String songUrl) {
		// A null context fails at once, because the progress dialog needs it.
		if (context == null) {
			return Single.error(new Exception("context is null"));

		}

		Single<String> observable = Single.create(new SingleOnSubscribe<String>() {
			@Override
			public void subscribe(SingleEmitter<String> emitter) {

				// 歌曲未下载
				ProgressDialog progressDialog = new ProgressDialog(context);
				progressDialog.setProgressText("0%");
				progressDialog.setLoadingText(StorageConfig.getInstance().getContext().getString(R.string.download_progress));
				progressDialog.show();
				// Disposing the Single closes the dialog at once.
				emitter.setCancellable(() -> progressDialog.dismissDirectly());

				// The normalized url becomes the file name inside the music directory.
				final String cacheKey = FileCache.normalizeKey(songUrl);

				RetrofitClient.download(songUrl, (bytesRead, contentLength, done) -> {
					// Posted to the main-thread handler so the dialog is only touched there.
					ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN).post(new Runnable() {
						@Override
						public void run() {
							// Worked in long: 512000 of 2048000 bytes gives "25%"; an unknown or
							// zero length shows "0%".
							String progress = (contentLength > 0 ? (int) (bytesRead * 100L / contentLength) : 0) + "%";
							progressDialog.setProgressText(progress);

							if (done) {
								progressDialog.dismiss();
							}
						}
					});
				})
						.subscribe(new DownloadObserver(StorageConfig.getInstance().getMusicDir().toString(), cacheKey) {
							@Override
							protected void setDisposable(Disposable d) {
								// The download's own subscription goes into the caller's
								// container, separate from the emitter.
								disposables.add(d);
							}

							@Override
							protected void onProgress(long current, long total, float speed, boolean done, String localSongPath) {
								if (done) {
									progressDialog.dismiss();
									// Records the downloaded path with FileCache before handing it
									// on.
									FileCache.getInstance().putName(localSongPath);
									LogUtils.logVerbose(TAG, "download success : " + localSongPath);

									// No emission once the subscriber has disposed.
									if (!emitter.isDisposed()) {
										emitter.onSuccess(localSongPath);
									}
								}
							}

							@Override
							protected void reportError(String errorMsg) {
								// Closes the dialog and shows the download_music_fail toast before
								// failing the Single.
								LogUtils.logWtf(TAG, "onError" + errorMsg);
								progressDialog.dismiss();
								ToastUtils.showCustomShortRes(R.string.download_music_fail);

								if (!emitter.isDisposed()) {
									emitter.onError(new Exception(errorMsg));
								}
							}
						});
			}
		});

		return observable;
	}


}
