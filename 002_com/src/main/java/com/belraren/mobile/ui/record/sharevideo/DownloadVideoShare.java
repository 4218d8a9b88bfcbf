/*
 * Downloads a video, burns an author watermark into it, saves the result to the camera directory
 * and reports progress and outcome on a DownloadVideoShareView. startDownload checks the shared
 * RecordState so only one download or upload runs at a time, sets the view to status 1 and streams
 * the file through RetrofitClient. When the observer reports done, processAndSave hands the file
 * to VideoWatermarkManager, whose callbacks end in onDownloadSuccess or onDownloadFailed. Both of
 * those paths set RecordState back to idle. Instances are made only through Builder, which sets
 * the callback and the view's duration.
 */
package com.belraren.mobile.ui.record.sharevideo;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.belraren.mobile.defines.InvalidParameterException;
import com.belraren.mobile.defines.NotInitializedException;
import com.belraren.mobile.model.topic.TopicItemInfo;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.VideoWatermarkManager;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.record.RecordState;
import com.belraren.mobile.ui.share.ShareManager;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;
import com.belraren.shortvideosdk.utils.RecorderUtil;

import app.cache.FileCache;
import app.config.StorageConfig;
import app.log.ExecutorUtils;
import app.log.FileUtils;
import app.log.LogUtils;
import app.network.download.DownloadObserver;
import app.network.download.ProgressListener;
import app.network.download.RetrofitClient;
import app.util.CommonUtils;
import app.util.DensityUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class DownloadVideoShare {

    private static final String LOG_TAG = "DownloadShareUtils";
    private static final String RETRY_STATE = "RETRY";

    /**
     * Bar maximum shared by both phases: the download writes 0 to 50, and watermarking writes its
     * own progress plus 100.
     */
    private static final int PROGRESS_MAX = 200;

    final private Activity activity;
    final private VideoInfo videoInfo;
    final private DownloadVideoShareView shareView;
    /**
     * Set once by Builder and may be null, so every use checks it first.
     */
    private DownloadCallback callback;

    private DownloadVideoShare(Activity activity, VideoInfo info) {
        this.activity = activity;
        this.videoInfo = info;
        this.shareView = new DownloadVideoShareView(activity);
        // The view reports link clicks with a tag, and only the RETRY tag restarts the download;
        // other tags are ignored.
        shareView.setOnClickLinkListener((v, link) -> {
            if (TextUtils.equals(RETRY_STATE, link)) {
                retryDownload();
            }
        });
    }

    private void retryDownload() {
        // Status 1 is what startDownload sets while work runs, so a retry click at that point is
        // logged and dropped instead of starting a second download; statuses 2 and 3 allow a
        // retry.
        if (shareView.getStatue() != 1) {
            startDownload();
        } else {
            LogUtils.logAny("download internalRetry skip");
        }
    }

    private void onDownloadFailed() {
        // Resetting the shared state first is what lets a later startDownload or retry pass its
        // busy check.
        RecordState.setState(RecordState.STATE_IDLE);
        shareView.setStatue(3);
        shareView.setMessage(R.string.download_video_fail_text);
        if (null != callback) {
            callback.onFailure();
        }
    }

    private void onDownloadSuccess() {
        // 自己录的视频，拷贝到系统剪切板
        UserSession session = UserSession.getInstance();
        // Only the viewer's own video gets its share text put on the clipboard; for other videos
        // only the message differs. The callback's onSuccess is not called here but in
        // onSaveSuccess, after cleanup.
        if (session.isCurrentUser(videoInfo.user_id)) {
            shareView.setMessage(R.string.download_video_self_success_text);
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                String shareContent = buildShareDescription(videoInfo);
                // Clipboard text is the share_text resource filled with the
                // description-plus-topics string and the share URL built from recording_id.
                ClipData cd = ClipData.newPlainText(null, activity.getResources().getString(R.string.download_video_share_text,
                        shareContent, ShareManager.buildShareUrl(videoInfo.recording_id)));
                cm.setPrimaryClip(cd);
            }
        } else {
            shareView.setMessage(R.string.download_video_other_success_text);
        }
        shareView.setStatue(2);
    }

    private void updateDuration(long duration) {
        // Receives Builder's timeoutMillis and only passes it on to the view.
        shareView.setDuration(duration);
    }

    public void startDownload() {
        // RecordState is shared, so these checks stop this download from running alongside another
        // download or an upload; both branches only show a toast and leave the state untouched.
        if (RecordState.isDownloading()) {
            ToastUtils.showCustomShortRes(R.string.video_downloading_try_later_text);
            return;
        } else if (RecordState.isUploading()) {
            ToastUtils.showCustomShortRes(R.string.video_uploading_try_later_text);
            return;
        }
        VideoInfo info = this.videoInfo;
        // This return happens before the state is set, so a missing video leaves RecordState as it
        // was.
        if (info == null) {
            return;
        }
        RecordState.setState(RecordState.STATE_DOWNLOADING);
        final String url = info.video_url;
        // The same name is used for the raw file in the download directory and for the watermarked
        // output in the camera directory, so repeat downloads of one URL reuse the same paths.
        final String fileName = FileCache.normalizeKey(url) + ".mp4";

        // The editor is initialised here, ahead of the addWaterMark call in processAndSave.
        VideoWatermarkManager.getInstance().initEditor(activity);

        // the download fills the first part of the progress bar
        ProgressListener casProgress = (bytesRead, contentLength, done) ->
                ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN).post(() -> {
                    // Posted to the main-thread handler so the view is updated there, whatever
                    // thread reports the bytes. Multiplying before dividing keeps integer
                    // precision: 3,000,000 of 6,000,000 bytes gives 150,000,000 / 6,000,000 = 25
                    // of 200. An unknown or zero length shows 0 instead of dividing by zero.
                    shareView.setProgress(contentLength > 0 ? (int) (bytesRead * 50L / contentLength) : 0, PROGRESS_MAX);
                });

        shareView.setStatue(1);
        shareView.setImageCover(info.static_cover_url);
        shareView.setMessage(R.string.download_video_running_text);

        // Downloads into the configured download directory under fileName; the observer's
        // onProgress and reportError drive the rest of the flow.
        RetrofitClient.download(url, casProgress).subscribe(new DownloadObserver(StorageConfig.getInstance().getDownloadDir().toString(), fileName) {

            @Override
            protected void onProgress(long currentBytes, long totalBytes, float rate, boolean done, String downloadPath) {
                // Only the final done report moves on to watermarking; the bar itself is fed by
                // casProgress.
                if (done) {
                    LogUtils.logWtf(LOG_TAG, "onSuccess done=" + done);
                    try {
                        processAndSave(downloadPath, fileName);
                    } catch (FileNotFoundException | InvalidParameterException | NotInitializedException e) {
                        LogUtils.logWtf(LOG_TAG, "onError" + e.getMessage());
                        // A failure before watermarking starts removes the raw download and then
                        // shows the failed status.
                        FileUtils.deletePath(downloadPath);
                        onDownloadFailed();
                    }
                }
            }

            @Override
            protected void reportError(String msg) {
                LogUtils.logWtf(LOG_TAG, "onError" + msg);
                // Transfer errors take the same failure path, but no file is deleted on this path.
                onDownloadFailed();
            }
        });
        // Shown after subscribing; the view already carries the running status, the cover and the
        // message set above.
        shareView.show();
    }

    private void processAndSave(String filePath, String fileName) throws
            FileNotFoundException, NotInitializedException, InvalidParameterException {

        // The watermark bitmap is 12dp converted to pixels for this screen and carries the
        // author's nick_name and moyin_id.
        final int size = DensityUtils.dpToPx(12f, activity);
        Bitmap emoji = VideoWatermarkManager.getInstance().createWatermarkBitmap(size, activity,
                videoInfo.recording_author.nick_name, videoInfo.recording_author.moyin_id);
        // Output keeps the download's file name but goes into the camera directory.
        final String outPath = StorageConfig.getInstance().getCameraDir() + File.separator + fileName;
        RecorderUtil.INSTANCE.initRecordUtil(StorageConfig.getInstance().getDownloadDir().toString());
        VideoWatermarkManager.getInstance().addWaterMark(filePath, outPath, activity, emoji, new VideoWatermarkManager.WatermarkCallback() {


            @Override
            public void onSaveProgress2(int progress) {
                //合成带水印的progress占据上半部分的50%-100%
                shareView.setProgress(progress + 100, PROGRESS_MAX);
            }

            @Override
            public void onSaveFailure(String err) {
                // 删除未生成的filePath临时文件
                FileUtils.deletePath(filePath);
                // Resets the state, marks status 3 and calls the callback's onFailure.
                onDownloadFailed();
            }

            @Override
            public void onSaveSuccess(String outPath) {
                // State goes idle before anything else, so the success UI and the callback see no
                // download in progress. The raw file is deleted only after the watermarked copy
                // exists, and the media scan makes outPath visible to the gallery.
                RecordState.setState(RecordState.STATE_IDLE);
                onDownloadSuccess();
                // 删除没有水印的临时文件
                FileUtils.deletePath(filePath);
                // 刷新相册
                CommonUtils.scanMediaFile(activity, outPath);

                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    private String buildShareDescription(VideoInfo videoInfo) {
        // Worked case: description hi with topics a and b gives hi#a#b, because topics are
        // appended with no separator. A null topics list returns the description alone, and a null
        // description counts as empty.
        if (videoInfo == null) {
            return "";
        }

        if (videoInfo.topics == null) {
            return videoInfo.description == null ? "" : videoInfo.description;
        }
        StringBuilder builder = new StringBuilder();
        if (videoInfo.description != null) {
            builder.append(videoInfo.description);
        }

        for (TopicItemInfo topicItemInfo : videoInfo.topics) {
            builder.append("#").append(topicItemInfo.name);
        }
        return builder.toString();
    }

    private void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    public static class Builder {

        /**
         * Passed to the view through updateDuration; 5000 ms unless changed.
         */
        private long timeoutMillis = 5000;
        private DownloadCallback callback;

        public Builder() {
        }

        public Builder setTimeoutMillis(long millis) {
            this.timeoutMillis = millis;
            return this;
        }

        public Builder setCallback(DownloadCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Sets the callback, then the view duration; nothing starts until the caller invokes
         * startDownload.
         */
        public DownloadVideoShare build(Activity activity, VideoInfo videoInfo) {
            DownloadVideoShare shareUtils = new DownloadVideoShare(activity, videoInfo);
            shareUtils.setCallback(this.callback);
            shareUtils.updateDuration(this.timeoutMillis);
            return shareUtils;
        }

    }


    /**
     * onFailure comes from onDownloadFailed, and onSuccess comes only after the watermarked file
     * is saved and scanned.
     */
    public interface DownloadCallback {
        void onFailure();

        void onSuccess();
    }

}
