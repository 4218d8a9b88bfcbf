package com.belraren.mobile.ui.record;

import android.os.Handler;
import android.os.Looper;

import com.belraren.mobile.ui.record.model.LabeledItem;
import com.belraren.mobile.ui.record.model.ShareDraft;

/**
 * The progress of the background publish (save, watermark, upload) of a recorded video, passed on
 * the main thread to the screens that show it: the home screen (setUploadListener) and the club
 * page (setRecordListener).
 */
public class EditorManager {
    private static final EditorManager INSTANCE = new EditorManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecordListener uploadListener;
    private RecordListener recordListener;
    private ShareDraft currentModel;
    private boolean uploading;

    public static EditorManager getInstance() {
        return INSTANCE;
    }

    public static EditorManager get() {
        return INSTANCE;
    }

    public void setUploadListener(RecordListener listener) {
        uploadListener = listener;
    }

    public void setRecordListener(RecordListener listener) {
        recordListener = listener;
    }

    public boolean isUploading() {
        return uploading;
    }

    private void notifyListeners(java.util.function.Consumer<RecordListener> event) {
        handler.post(() -> {
            if (uploadListener != null) event.accept(uploadListener);
            if (recordListener != null) event.accept(recordListener);
        });
    }

    /** A step of the publish advanced: progress out of max for the model. */
    public void updateProgress(int progress, int max, ShareDraft model) {
        if (model != currentModel) {
            currentModel = model;
            notifyListeners(l -> l.onThumbnailReady(model));
        }
        notifyListeners(l -> l.onUploadProgress(progress, max, model));
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    public void onUploaded(LabeledItem item, ShareDraft model) {
        uploading = false;
        currentModel = null;
        notifyListeners(l -> l.onUploadSuccess(item, model));
    }

    public void onError() {
        uploading = false;
        currentModel = null;
        notifyListeners(RecordListener::onUploadFailed);
    }

    public void onCanceled(boolean switching) {
        uploading = false;
        currentModel = null;
        notifyListeners(l -> l.onUploadCanceled(switching));
    }
}
