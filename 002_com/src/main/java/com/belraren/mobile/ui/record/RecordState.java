/*
 * Holds one recording state for the whole process in static members, so every caller sees the same
 * value, and decides whether recording may start. canRecord refuses with a long toast while an
 * upload or a download is marked as running.
 */
package com.belraren.mobile.ui.record;

import android.content.Context;

import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;

public class RecordState {

    public static int STATE_DOWNLOADING = -2;
    public static int STATE_UPLOADING = -1;
    public static int STATE_IDLE = 1;

    /**
     * Volatile so that a state written on one thread is seen by readers on other threads; it
     * starts as idle.
     */
    private static volatile int state = STATE_IDLE;

    public static void setState(int state) {
        RecordState.state = state;
    }

    public static boolean isDownloading() {
        return getState() == STATE_DOWNLOADING;
    }

    public static boolean isUploading() {
        return getState() == STATE_UPLOADING;
    }

    public static int getState() {
        return state;
    }

    /**
     * A null context returns false without any message. Any other state, including values not
     * named here, allows recording.
     */
    public static boolean canRecord(Context context) {
        if (context == null)  return false;
        if (isUploading()) {
            ToastUtils.showMessageLonger(context.getString(R.string.prompt_record_when_uploading));
            return false;
        }

        if (isDownloading()) {
            ToastUtils.showMessageLonger(context.getString(R.string.video_downloading_try_later_text));
            return false;
        }
        return true;
    }
}
