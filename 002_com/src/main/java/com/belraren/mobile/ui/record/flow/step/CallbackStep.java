/*
 * A step that runs a caller-supplied callback when executed and passes control to its children
 * once a RecordStatus is dispatched.
 */
package com.belraren.mobile.ui.record.flow.step;

import app.log.LogUtils;
import com.belraren.mobile.ui.record.flow.status.RecordStatus;
import com.belraren.mobile.ui.record.flow.status.Status;

/**
 * 回调步骤
 */
public class CallbackStep extends Step {
    private static final String TAG = "CallbackStep";
    private Callback callback;

    @Override
    public void execute(Status status) {
        // The status is ignored; with no callback set, execute does nothing.
        LogUtils.logVerbose(TAG, "execute");
        if (callback != null) {
            callback.invoke();
        }
    }

    /**
     * 设置回调
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 处理收到的状态
     */
    @Override
    protected void onStatusReceived(Status status) {
        LogUtils.logVerbose(TAG, "onStatusReceived status=" + status);
        if (status == null) {
            return;
        }
        // Only a RecordStatus ends this step, so its children are executed with that same
        // RecordStatus.
        if (status instanceof RecordStatus) {
            LogUtils.logVerbose(TAG, "doNext");
            finish(status);
        }
    }

    /**
     * 回调包装
     */
    public interface Callback {
        void invoke();
    }
}
