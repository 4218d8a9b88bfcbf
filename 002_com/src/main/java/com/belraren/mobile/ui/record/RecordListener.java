package com.belraren.mobile.ui.record;

import com.belraren.mobile.ui.record.model.LabeledItem;
import com.belraren.mobile.ui.record.model.ShareDraft;

/** A screen following the background publish (save, watermark, upload) of a recorded video. */
public interface RecordListener {
    /** The publish started; the draft's cover can be shown. */
    default void onThumbnailReady(ShareDraft draft) {
    }

    default void onUploadProgress(int progress, int max, ShareDraft draft) {
    }

    /** The video is online; item.label is its id, item.value its address. */
    default void onUploadSuccess(LabeledItem videoInfo, ShareDraft draft) {
    }

    default void onUploadFailed() {
    }

    /** The publish stopped; switching is true when another one replaced it. */
    default void onUploadCanceled(boolean switching) {
    }
}
