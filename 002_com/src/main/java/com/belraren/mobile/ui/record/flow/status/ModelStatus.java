/*
 * Base for statuses that carry a ShareDraft; the draft may be null, and the steps check for that.
 */
package com.belraren.mobile.ui.record.flow.status;

import com.belraren.mobile.ui.record.model.ShareDraft;

/**
 * 包含数据模型的基类
 */
public class ModelStatus extends Status {
    private final ShareDraft model;

    public ModelStatus(ShareDraft model) {
        this.model = model;
    }

    /**
     * 获取数据模型
     */
    public ShareDraft getModel() {
        return model;
    }
}
