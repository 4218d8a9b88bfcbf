/*
 * Copies a recorded video into the camera folder through VideoMediaStore and reports start,
 * success or failure to a SaveCallbacks listener. After saving it dispatches a CompleteStatus.
 * This same step receives that status through its dispatcher registration and finishes, so its
 * children run inside that dispatch.
 */
package com.belraren.mobile.ui.record.flow.step;

import app.config.StorageConfig;
import app.log.LogUtils;
import app.log.StringUtils;
import app.util.VideoMediaStore;
import com.belraren.mobile.ui.record.flow.dispatch.StatusDispatcher;
import com.belraren.mobile.ui.record.flow.status.CompleteStatus;
import com.belraren.mobile.ui.record.flow.status.RecordStatus;
import com.belraren.mobile.ui.record.flow.status.Status;
import com.belraren.mobile.ui.record.model.ShareDraft;

/**
 * 保存录制视频
 */
public class SaveRecordStep extends Step {
    private static final String TAG = "SaveRecordStep";

    private SaveCallbacks listener;


    public SaveRecordStep(SaveCallbacks listener) {
        this.listener = listener;
    }

    /**
     * 执行保存
     */
    @Override
    public void execute(Status status) {
        LogUtils.logVerbose(TAG, "execute");
        // Any other status is ignored without calling onStart.
        if (status instanceof RecordStatus) {
            if (listener != null) {
                listener.onStart();
            }
            ShareDraft model = ((RecordStatus) status).getModel();
            if (model == null) {
                if (listener != null) {
                    listener.onFailure();
                }
                return;
            }
            // The draft's tag is used as the video file path; a null draft or an empty tag is
            // reported as a failure after onStart.
            String videoPath = model.getTag();
            if (StringUtils.isEmpty(videoPath)) {
                if (listener != null) {
                    listener.onFailure();
                }
                return;
            }

            // Duration is the draft's modify time minus its create time, e.g. 16000 - 1000 =
            // 15000, in whatever unit those times use.
            long duration = model.getModifyTime() - model.getCreateTime();
            VideoMediaStore.saveVideoToGallery(videoPath, StorageConfig.getInstance().getCameraDir(),
                    duration, StorageConfig.getInstance().getContext());
            // Dispatch is synchronous, so this step's finish and its children's execute run before
            // onSuccess below is called.
            StatusDispatcher.getInstance().dispatch(new CompleteStatus());

            if (listener != null) {
                listener.onSuccess();
            }
        }
    }

    /**
     * 处理状态改变
     */
    @Override
    protected void onStatusReceived(Status status) {
        LogUtils.logVerbose(TAG, "onStatusReceived status=" + status);
        if (status == null) {
            return;
        }
        if (status instanceof CompleteStatus) {
            LogUtils.logVerbose(TAG, "doNext");
            finish(status);
        }
    }

    /**
     * 结果回调
     */
    public interface SaveCallbacks {
        /**
         * 开始
         */
        void onStart();

        /**
         * 成功
         */
        void onSuccess();

        /**
         * 失败
         */
        void onFailure();
    }
}
