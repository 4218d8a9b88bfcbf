/*
 * Sent when watermarking succeeds; it carries the same draft that WatermarkStep was given.
 */
package com.belraren.mobile.ui.record.flow.status;

import com.belraren.mobile.ui.record.model.ShareDraft;

/**
 * 已经添加水印
 */
public class WatermarkedStatus extends ModelStatus {
    public WatermarkedStatus(ShareDraft model) {
        super(model);
    }
}
