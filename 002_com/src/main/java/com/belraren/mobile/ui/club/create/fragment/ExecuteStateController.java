/*
 * Holds an idle or loading state and reports each real change through onStateChanged, which
 * subclasses override.
 */
package com.belraren.mobile.ui.club.create.fragment;

import app.log.ExecutorUtils;

public class ExecuteStateController {

    private static final String TAG = "ExecuteStateController";

    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;

    private int state = STATE_IDLE;

    public boolean isIdle() {
        return state == STATE_IDLE;
    }

    public int getState() {
        return state;
    }

    /**
     * Setting the current value again does nothing. The callback is posted through ExecutorUtils
     * and reads the state when it runs, so after two quick changes both calls may report the
     * latest state.
     */
    public void setState(int state) {
        if (this.state == state) {
            return;
        }
        final int prevState = this.state;
        this.state = state;
        ExecutorUtils.execute(ExecutorUtils.TYPE_MAIN, new Runnable() {
            @Override
            public void run() {
                onStateChanged(prevState, ExecuteStateController.this.state);
            }
        });
    }

    public void onStateChanged(int prevState, int curState) {

    }
}
