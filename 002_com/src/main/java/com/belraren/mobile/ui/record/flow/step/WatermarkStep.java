/*
 * Burns a watermark bitmap, built from the signed-in user's nickname and id, into a recorded video
 * and writes the result as a new .mp4 in the camera folder. execute starts a dedicated
 * HandlerThread and hands the draft to it with RxJava, so addWatermark runs on that thread. The
 * editor's callbacks feed progress into the step's weight and into EditorManager. Success
 * dispatches a WatermarkedStatus, which this step receives and finishes on. Both success and
 * failure quit the worker thread.
 */
package com.belraren.mobile.ui.record.flow.step;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.HandlerThread;

import app.cache.FileCache;
import app.config.StorageConfig;
import app.log.FileUtils;
import app.log.LogUtils;
import app.util.CommonUtils;
import app.util.DensityUtils;
import com.belraren.mobile.defines.InvalidParameterException;
import com.belraren.mobile.defines.NotInitializedException;
import com.belraren.mobile.ui.VideoWatermarkManager;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.record.EditorManager;
import com.belraren.mobile.ui.record.flow.dispatch.StatusDispatcher;
import com.belraren.mobile.ui.record.flow.status.RecordStatus;
import com.belraren.mobile.ui.record.flow.status.Status;
import com.belraren.mobile.ui.record.flow.status.WatermarkedStatus;
import com.belraren.mobile.ui.record.model.ShareDraft;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 处理保存前添加水印逻辑
 */
public class WatermarkStep extends Step {
    private static final String TAG = "WatermarkStep";
    /**
     * Set in execute before the work is queued; onSaveSuccess and fail read it to stop the thread,
     * so addWatermark must only run after execute.
     */
    HandlerThread workerThread;

    private void addWatermark(ShareDraft model) {
        Context context = StorageConfig.getInstance().getContext();
        // The watermark text size is 12dp converted to pixels for this device.
        int textSize = DensityUtils.dpToPx(12.0F, context);
        String nickName = UserSession.getInstance().getNickName();
        String userId = UserSession.getInstance().getUserId();

        // The output file name is the current time in milliseconds passed through
        // FileCache.normalizeKey, plus an .mp4 suffix.
        String videoId = FileCache.normalizeKey("" + System.currentTimeMillis());
        String videoName = videoId + ".mp4";
        VideoWatermarkManager.getInstance().initEditor(context);
        Bitmap bitmap =
                VideoWatermarkManager.getInstance().createWatermarkBitmap(textSize, context, nickName, userId);
        String outputPath = StorageConfig.getInstance().getCameraDir() + File.separator + videoName;

        try {
            // The draft's tag is the input video path; the watermarked copy goes to outputPath.
            VideoWatermarkManager.getInstance().addWaterMark(model.getTag(), outputPath, context, bitmap,
                    new VideoWatermarkManager.WatermarkCallback() {
                        @Override
                        public void onSaveFailure(String msg) {
                            fail(model);
                        }

                        @Override
                        public void onSaveProgress2(int progress) {
                            WatermarkStep.this.setWeight(progress);
                            EditorManager.getInstance()
                                    .updateProgress(progress, 100, model);
                        }

                        @Override
                        public void onSaveSuccess(String msg) {
                            // Dispatch is synchronous, so this step's finish and its children run
                            // before the media scan and before the thread is asked to quit.
                            StatusDispatcher.getInstance().dispatch(new WatermarkedStatus(model));
                            CommonUtils.scanMediaFile(StorageConfig.getInstance().getContext(), outputPath);
                            WatermarkStep.this.workerThread.quitSafely();
                        }
                    });
        } catch (FileNotFoundException | NotInitializedException | InvalidParameterException e) {
            fail(model);
        }
    }

    /**
     * On failure the source recording at the draft's tag is deleted, the progress manager is told
     * of the error, and the step leaves the dispatcher and quits its worker thread.
     */
    private void fail(ShareDraft model) {
        FileUtils.deletePath(model.getTag());
        EditorManager.getInstance().onError();
        StatusDispatcher.getInstance().removeListener(this);
        workerThread.quitSafely();
    }

    /**
     * 在工作线程中添加水印
     */
    @Override
    @SuppressLint("CheckResult")
    public void execute(Status status) {
        LogUtils.logVerbose(TAG, "execute");
        if (status == null) {
            return;
        }
        if (status instanceof RecordStatus) {
            ShareDraft model = ((RecordStatus) status).getModel();
            if (model == null) {
                return;
            }
            // A new thread is created on each execute call and stored in the single field,
            // replacing any earlier one.
            workerThread = new HandlerThread("watermark");
            workerThread.start();
            // observeOn moves the subscriber onto the worker's looper, so addWatermark runs on the
            // worker thread rather than the caller's.
            Single.just(model)
                    .observeOn(AndroidSchedulers.from(workerThread.getLooper()))
                    .subscribe(item -> addWatermark(item));
        }
    }

    /**
     * 处理状态改变
     * 水印添加完成后进入下一个步骤
     */
    @Override
    protected void onStatusReceived(Status status) {
        LogUtils.logVerbose(TAG, "onStatusReceived status=" + status);
        if (status == null) {
            return;
        }
        if (status instanceof WatermarkedStatus) {
            LogUtils.logVerbose(TAG, "doNext");
            finish(status);
        }
    }
}
