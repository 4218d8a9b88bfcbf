package com.belraren.mobile.ui.record.flow.upload;

import com.belraren.mobile.ui.record.model.LabeledItem;

/** The upload of a recorded video: started, progress (percent), done (item.label: the recording id, item.value: the video's address). */
public interface UploadCallback {
    void onStart();

    void onProgress(int progress);

    void onSuccess(LabeledItem item);

    /** The upload failed (the publish then ends in error). */
    default void onFailure(Throwable error) {
    }
}
