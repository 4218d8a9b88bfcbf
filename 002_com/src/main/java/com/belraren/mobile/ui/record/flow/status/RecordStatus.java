/*
 * Marks a finished recording; CallbackStep, WatermarkStep and SaveRecordStep react to it.
 */
package com.belraren.mobile.ui.record.flow.status;

import com.belraren.mobile.ui.record.model.ShareDraft;

/**
 * 录制状态
 */
public class RecordStatus extends ModelStatus {
    public RecordStatus(ShareDraft model) {
        super(model);
    }
}
