package com.belraren.mobile.ui.record.flow.upload;

import com.belraren.mobile.ui.record.model.LabeledItem;

/** The upload of a recorded video: started, progress (percent), done (item.value: the recording id). */
public interface UploadCallback {
    void onStart();

    void onProgress(int progress);

    void onSuccess(LabeledItem item);

    /** The upload failed (the publish then ends in error). */
    default void onFailure(Throwable error) {
    }
}
