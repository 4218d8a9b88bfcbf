/*
 * Downloads media through RetrofitClient, shows progress in a non-cancelable ProgressDialog, then
 * hands the file on. downloadMusic saves into the music directory and reports the path.
 * downloadVideoAndSave saves into the download directory, then writes a watermarked copy into the
 * camera directory. downloadVideoAndRecord builds BGMInfo from the downloaded path and opens the
 * record screen. downloadFilter fetches the OBB file or reports an existing one. Byte progress
 * from the ProgressListener is posted to the main handler, while completion and errors arrive
 * through DownloadObserver's onProgress and reportError.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;

import app.cache.FileCache;
import app.config.StorageConfig;
import app.log.ExecutorUtils;
import app.log.LogUtils;
import app.log.StringUtils;
import app.network.download.DownloadObserver;
import app.network.download.ProgressListener;
import app.network.download.RetrofitClient;

import com.belraren.mobile.defines.InvalidParameterException;
import com.belraren.mobile.defines.NotInitializedException;
import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.model.record.BGMInfo;
import com.belraren.mobile.model.video.SongInfo;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.VideoWatermarkManager;
import com.belraren.mobile.ui.record.RecordActivityParams;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.dialog.ProgressDialog;
import com.belraren.shortvideo.R;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaDownloader {

    private static final String TAG = "MediaDownloader";

    /**
     * Receives the local path of the finished file. downloadFilter also calls it with an empty
     * string when it fails or skips the download.
     */
    public interface DownloadCallback {

        void onDownloaded(String filePath);
    }

    public static void downloadMusic(final Context context, String url,
                                     String name, final DownloadCallback callback) {

        // When the activity is gone or the url is empty, nothing happens at all, not even a
        // callback.
        if (!CommonUtils.isActivityAlive(context)) {
            return;
        }
        if (StringUtils.isEmpty(url)) {
            return;
        }
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setProgressText("0%");
        dialog.setLoadingText(context.getString(R.string.download_progress));
        dialog.show();
        // The name comes from FileCache.normalizeKey(url), and the finished path is registered
        // with FileCache.putName below.
        String fileName = FileCache.normalizeKey(url);
        RetrofitClient.download(url, new ProgressListener() {
            @Override
            public void update(final long bytesRead, final long contentLength,
                    boolean done) {
                // Progress is posted through the main thread's handler instead of touching the
                // dialog from the reporting call.
                ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN).post(new Runnable() {
                    @Override
                    public void run() {
                        // The percentage is computed in long arithmetic before the cast: 5,000 of
                        // 20,000 bytes gives 100*5000/20000 = 25. An unknown length (0 or -1)
                        // shows 0% instead of dividing by zero.
                        int rate = contentLength > 0 ? (int) ((100 * bytesRead) / contentLength) : 0;
                        dialog.setProgressText(String.valueOf(rate) + "%");
                        // done means the byte stream ended, so the dialog may already be closed
                        // when onProgress reports completion; the isShowing check there covers
                        // that order.
                        if (done) {
                            dialog.dismiss();
                        }
                    }
                });

            }
        }).subscribe(new DownloadObserver(StorageConfig.getInstance().getMusicDir().toString(), fileName) {
            @Override
            protected void onProgress(long finish, long speed, float progress, boolean isFinished,
                    String folder) {
                if (isFinished) {
                    // The finished path is recorded in FileCache before the caller is told.
                    FileCache.getInstance().putName(folder);
                    LogUtils.logWtf(TAG, "download success : " + folder);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (callback != null) {
                        callback.onDownloaded(folder);
                    }
                }
            }

            @Override
            protected void reportError(String message) {
                // On failure the dialog closes and a toast is shown; the callback is not invoked.
                LogUtils.logWtf(TAG, "onError" + message);
                dialog.dismiss();
                ToastUtils.showCustomShortRes(R.string.download_music_fail);
            }
        });
    }

    public static void downloadVideoAndSave(final Context context, final VideoInfo videoInfo,
            final DownloadCallback callback) {
        // recording_author must be present because its nick name and id are drawn into the
        // watermark; without it nothing is downloaded.
        if (!CommonUtils.isActivityAlive(context)
                || videoInfo == null
                || StringUtils.isEmpty(videoInfo.video_url)
                || videoInfo.recording_author == null) {
            return;
        }
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setProgressText("0%");
        dialog.setLoadingText(context.getString(R.string.download_progress));
        dialog.show();
        // The .mp4 name is reused for the watermarked copy, which goes into the camera directory
        // rather than the download directory.
        String fileName = FileCache.normalizeKey(videoInfo.video_url) + ".mp4";
        // The watermark editor is initialized up front, before any completion callback uses
        // VideoWatermarkManager.
        VideoWatermarkManager.getInstance().initEditor(context);
        ProgressListener progressListener = new ProgressListener() {
            @Override
            public void update(final long bytesRead, final long contentLength,
                    boolean done) {
                ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN).post(new Runnable() {
                    @Override
                    public void run() {
                        int rate = contentLength > 0 ? (int) ((100 * bytesRead) / contentLength) : 0;
                        dialog.setProgressText(String.valueOf(rate) + "%");
                        // At the end of the download the label resets to 0% and switches to the
                        // processing text, because the same dialog then shows watermarking
                        // progress through onSaveProgress2.
                        if (done) {
                            dialog.setProgressText("0%");
                            dialog.setLoadingText(context.getString(R.string.processing));
                        }
                    }
                });

            }
        };
        RetrofitClient.download(videoInfo.video_url, progressListener)
                .subscribe(new DownloadObserver(StorageConfig.getInstance().getDownloadDir()
                        .toString(), fileName) {
                    @Override
                    protected void onProgress(long finish, long speed, float progress,
                            boolean isFinished,
                            String folder) {
                        if (isFinished) {
                            dialog.setLoadingText(context.getString(R.string.processing));
                            UserInfo userNameEn = videoInfo.recording_author;
                            String nickName = userNameEn.nick_name;
                            String moyinId = userNameEn.moyin_id;
                            // The watermark bitmap is drawn from the author's nick name and id,
                            // with a size of 11dp converted to pixels for this context.
                            Bitmap databaseContents = VideoWatermarkManager.getInstance()
                                    .createWatermarkBitmap(DensityUtils.dpToPx(11.0F, context), context,
                                            nickName, moyinId);
                            String path = StorageConfig.getInstance().getCameraDir()
                                    + File.separator + fileName;
                            try {
                                // addWaterMark reports through the callback. onSaveSuccess and
                                // onSaveFailure both close the dialog, but only success reaches
                                // the caller's callback, with the saved path.
                                VideoWatermarkManager.getInstance().addWaterMark(folder, path,
                                        context, databaseContents,
                                        new VideoWatermarkManager.WatermarkCallback() {
                                            @Override
                                            public void onSaveProgress2(int progress) {
                                                dialog.setProgressText(progress + "%");
                                            }

                                            @Override
                                            public void onSaveFailure(String reason) {
                                                dialog.dismiss();
                                                if (!StringUtils.isEmpty(reason)) {
                                                    ToastUtils.showCustomShortMessage(reason);
                                                }
                                            }

                                            @Override
                                            public void onSaveSuccess(String savePath) {
                                                dialog.dismiss();
                                                ToastUtils.showCustomShortRes(
                                                        R.string.save_sucess);
                                                if (callback != null) {
                                                    callback.onDownloaded(savePath);
                                                }
                                            }
                                        });
                            } catch (FileNotFoundException | NotInitializedException e) {
                                // A missing file or an uninitialized editor closes the dialog with
                                // only a stack trace. An InvalidParameterException also shows its
                                // message as a toast when it has one.
                                e.printStackTrace();
                                dialog.dismiss();
                            } catch (InvalidParameterException e) {
                                dialog.dismiss();
                                if (!StringUtils.isEmpty(e.getMessage())) {
                                    ToastUtils.showCustomShortMessage(e.getMessage());
                                }
                            }
                        }
                    }

                    @Override
                    protected void reportError(String message) {
                        LogUtils.logWtf(TAG, "onError" + message);
                        dialog.dismiss();
                        ToastUtils.showCustomShortRes(R.string.download_video_fail);
                    }
                });
    }

    public static void downloadVideoAndRecord(final Context context, final VideoInfo videoInfo) {
        if (!CommonUtils.isActivityAlive(context)
                || videoInfo == null
                || StringUtils.isEmpty(videoInfo.video_url)) {
            return;
        }
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setProgressText("0%");
        dialog.setLoadingText(context.getString(R.string.download_progress));
        dialog.show();

        String fileName = FileCache.normalizeKey(videoInfo.video_url) + ".mp4";
        ProgressListener progressListener = new ProgressListener() {
            @Override
            public void update(final long bytesRead, final long contentLength,
                    boolean done) {
                ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN).post(new Runnable() {
                    @Override
                    public void run() {
                        // No done handling here: the dialog stays open until onProgress below has
                        // opened the record screen.
                        int rate = contentLength > 0 ? (int) ((100 * bytesRead) / contentLength) : 0;
                        dialog.setProgressText(String.valueOf(rate) + "%");
                    }
                });

            }
        };
        RetrofitClient.download(videoInfo.video_url, progressListener)
                .subscribe(new DownloadObserver(StorageConfig.getInstance().getDownloadDir()
                        .toString(), fileName) {

                    @Override
                    protected void reportError(String message) {
                        LogUtils.logWtf(TAG, "onError" + message);
                        dialog.dismiss();
                        ToastUtils.showCustomShortRes(R.string.download_video_fail);
                    }

                    @Override
                    protected void onProgress(long finish, long speed, float progress,
                            boolean isFinished,
                            String folder) {
                        if (isFinished) {
                            SongInfo songInfo = videoInfo.song_info;
                            // A missing song gives an empty song id, and a missing author gives an
                            // empty uid and name, instead of failing on null.
                            String songId = songInfo == null ? "" : songInfo.id;
                            String recordingAuthUid = "";
                            String recordingAuthName = "";
                            UserInfo recordingAuthor = videoInfo.recording_author;
                            if (recordingAuthor != null) {
                                recordingAuthUid = recordingAuthor.moyin_id;
                                recordingAuthName = recordingAuthor.nick_name;
                            }
                            // The downloaded file path goes into BGMInfo alongside the cover url,
                            // user id, author fields and recording id. The record screen receives
                            // it through RecordActivityParams.
                            BGMInfo bgmInfo = BGMInfo.buildForMatch(songId,
                                    videoInfo.static_cover_url,
                                    folder,
                                    videoInfo.user_id,
                                    recordingAuthUid,
                                    recordingAuthName,
                                    videoInfo.recording_id);
                            RecordActivityParams params = new RecordActivityParams.Builder()
                                    .setBgmInfo(bgmInfo)
                                    .build();
                            NavigationUtils.navigateToRecord(context, params);
                            dialog.dismiss();
                        }
                    }
                });
    }

    public static void downloadFilter(final Context context, String remoteUrl,
            final DownloadCallback callback) {
        // When the activity is gone, no OBB info exists or the url is empty, the callback still
        // fires with an empty path. Callers must treat "" as no file.
        if (!CommonUtils.isActivityAlive(context)
                || !ObbFiles.hasObbInfo()
                || StringUtils.isEmpty(remoteUrl)) {
            if (callback != null) {
                callback.onDownloaded("");
            }
            return;
        }
        // An OBB file that is already ready is reported at once, without downloading or showing a
        // dialog.
        if (ObbFiles.isObbReady()) {
            if (callback != null) {
                callback.onDownloaded(ObbFiles.getObbFilePath());
            }
            return;
        }
        final ProgressDialog dialog = new ProgressDialog(context);
        ProgressListener progressListener;
        // Only a caller that passes a callback gets a visible dialog and progress. With a null
        // callback the download runs unseen with a no-op listener.
        if (callback != null) {
            dialog.setCancelable(false);
            dialog.setProgressText("0%");
            dialog.setLoadingText(context.getString(R.string.filter_download_progress));
            dialog.show();
            progressListener = new ProgressListener() {
                @Override
                public void update(final long bytesRead, final long contentLength,
                        boolean done) {
                    ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN).post(() -> {
                        int rate = contentLength > 0 ? (int) ((100 * bytesRead) / contentLength) : 0;
                        String rateStr = String.valueOf(rate) + "%";
                        dialog.setProgressText(rateStr);
                        if (done) {
                            dialog.dismiss();
                        }
                    });
                }
            };
        } else {
            progressListener = (bytesRead, contentLength, done) -> { };
        }
        RetrofitClient.download(remoteUrl, progressListener).subscribe(new DownloadObserver(
                StorageConfig.getInstance().getDownloadDir().getAbsolutePath(),
                ObbFiles.getObbFileName()) {
                    @Override
                    protected void onProgress(long finish, long speed, float progress,
                            boolean isFinished,
                            String folder) {
                        if (isFinished) {
                            // With a null callback, the completed file is not reported to anyone
                            // here.
                            if (callback != null) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }

                                callback.onDownloaded(folder);
                            }
                        }
                    }

                    @Override
                    protected void reportError(String message) {
                        LogUtils.logWtf(TAG, "onError" + message);
                        // Errors are reported as onDownloaded(""), the same signal the early exits
                        // above use.
                        if (callback != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            callback.onDownloaded("");
                        }
                    }
                });
    }

}
