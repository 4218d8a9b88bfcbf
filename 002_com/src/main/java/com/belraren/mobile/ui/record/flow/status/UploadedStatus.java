/*
 * Sent by UploadStep after a successful upload, carrying the draft's tag as the record id and the
 * returned item's value as the remote URL.
 */
package com.belraren.mobile.ui.record.flow.status;

/**
 * 已上传状态
 */
public class UploadedStatus extends Status {
    private final String recordId;
    private final String remoteUrl;

    public UploadedStatus(String recordId, String remoteUrl) {
        this.recordId = recordId;
        this.remoteUrl = remoteUrl;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }
}
