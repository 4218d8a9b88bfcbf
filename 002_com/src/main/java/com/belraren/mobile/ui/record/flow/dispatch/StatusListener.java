/*
 * Callback contract for receiving each Status the dispatcher sends.
 */
package com.belraren.mobile.ui.record.flow.dispatch;

import com.belraren.mobile.ui.record.flow.status.Status;

public interface StatusListener {
    /**
     * 状态发生变化
     */
    void onStatus(Status status);
}
