/*
 * Uploads the draft carried by a ModelStatus through UploadManager, mirroring progress into its
 * own weight and into EditorManager. A successful upload dispatches an UploadedStatus. This step
 * receives that status as a listener and finishes, so its children execute with that
 * UploadedStatus.
 */
package com.belraren.mobile.ui.record.flow.step;

import app.config.StorageConfig;
import app.log.LogUtils;
import com.belraren.mobile.ui.record.EditorManager;
import com.belraren.mobile.ui.record.flow.upload.UploadCallback;
import com.belraren.mobile.ui.record.flow.upload.UploadManager;
import com.belraren.mobile.ui.record.flow.dispatch.StatusDispatcher;
import com.belraren.mobile.ui.record.flow.status.ModelStatus;
import com.belraren.mobile.ui.record.flow.status.Status;
import com.belraren.mobile.ui.record.flow.status.UploadedStatus;
import com.belraren.mobile.ui.record.model.LabeledItem;
import com.belraren.mobile.ui.record.model.ShareDraft;

/**
 * 上传步骤
 */
public class UploadStep extends Step {
    private static final String TAG = "UploadStep";

    @Override
    protected void onStatusReceived(Status status) {
        LogUtils.logVerbose(TAG, "onStatusReceived status=" + status);
        if (status == null) {
            return;
        }
        if (status instanceof UploadedStatus) {
            LogUtils.logVerbose(TAG, "doNext");
            finish(status);
        }
    }

    /**
     * 执行上传
     */
    @Override
    public void execute(Status status) {
        if (status == null) {
            return;
        }
        // Both RecordStatus and WatermarkedStatus qualify, since each extends ModelStatus; other
        // statuses and a null draft are ignored.
        if (status instanceof ModelStatus) {
            ShareDraft model = ((ModelStatus) status).getModel();
            if (model == null) {
                return;
            }
            UploadManager.getInstance().upload(StorageConfig.getInstance().getContext(), model, new UploadCallback() {
                @Override
                public void onProgress(int progress) {
                    LogUtils.logVerbose(TAG, "onUploadProgress progress=" + progress);
                    // The reported progress becomes this step's weight, so getDoneSteps on the
                    // tree counts it against this step's 100.
                    UploadStep.this.setWeight(progress);
                    EditorManager.getInstance()
                            .updateProgress(progress, 100, model);
                }

                @Override
                public void onStart() {
                    EditorManager.getInstance().setUploading(true);
                }

                @Override
                public void onSuccess(LabeledItem item) {
                    EditorManager.getInstance().onUploaded(item, model);
                    // The draft's tag becomes the record id, and the item's value becomes the
                    // remote URL.
                    StatusDispatcher.getInstance().dispatch(new UploadedStatus(model.getTag(), item.value));
                }

                @Override
                public void onFailure(Throwable error) {
                    // Failure only reports the error; no status is dispatched, so this step does
                    // not reach finish.
                    EditorManager.getInstance().onError();
                }
            });
        }
    }
}
