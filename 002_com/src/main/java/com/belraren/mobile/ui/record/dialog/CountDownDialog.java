/*
 * Bottom-anchored, full-width dialog that offers three countdown lengths of 3, 6 or 10 seconds
 * beside a StuckRhythmView and reports the choice through CountDownListener. Callers build it with
 * create, attach a listener with setListener, and pass record state to the rhythm view through the
 * setters. Tapping a length closes the dialog, then passes on the seconds and the view's current
 * stuck progress. Any other dismissal reports onCancel instead, and the cancelPending flag decides
 * which of the two happens.
 */
package com.belraren.mobile.ui.record.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.belraren.mobile.ui.record.view.StuckRhythmView;
import com.belraren.shortvideo.R;

public class CountDownDialog extends Dialog implements View.OnClickListener {
    public interface CountDownListener {
        void onCountDownSelected(int seconds, int stuckProgress);
        void onCountDownChanged(int seconds, int stuckProgress);
        void onShow();
        void onCancel();
    }

    private final StuckRhythmView rhythmView;
    private CountDownListener listener;
    /**
     * Stays true until a countdown button is tapped, and nothing sets it back. dismiss reads it to
     * tell a plain close from a selection.
     */
    private boolean cancelPending = true;
    private CountDownDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.layout_count_down_options);
        findViewById(R.id.img_count_sec3).setOnClickListener(this);
        findViewById(R.id.img_count_sec6).setOnClickListener(this);
        findViewById(R.id.img_count_sec10).setOnClickListener(this);
        rhythmView = (StuckRhythmView) findViewById(R.id.stuck_rhythm);
    }
    /**
     * Sizes the window to the display's real width, read with getRealSize, and pins it to the
     * bottom. This step is skipped when the dialog has no window.
     */
    public static CountDownDialog create(Activity fragmentActivity) {
        CountDownDialog dialog = new CountDownDialog(fragmentActivity);
        WindowManager windowManager = fragmentActivity.getWindowManager();
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            Point size = new Point();
            windowManager.getDefaultDisplay().getRealSize(size);
            params.width = size.x;
            params.gravity = Gravity.BOTTOM;
            dialog.getWindow().setAttributes(params);
        }
        return dialog;
    }
    public void setCountDown(long countDownMs) {
        rhythmView.setAnchorTime(countDownMs);
    }
    @Override
    public void dismiss() {
        super.dismiss();
        if(cancelPending) {
            if(null != listener) {
                listener.onCancel();
            }
        }
    }
    @Override
    public void onClick(View v) {
        // With no listener set, a tap does nothing at all, so the dialog stays open.
        if(null == listener) {
            return;
        }
        // Cleared before dismiss so the dismiss override does not fire onCancel for a real choice.
        // The selection callback then runs after the dialog has closed.
        cancelPending = false;
        dismiss();
        switch (v.getId()) {
            case R.id.img_count_sec3:
                listener.onCountDownSelected(3, rhythmView.getStuckProgress());
                break;
            case R.id.img_count_sec6:
                listener.onCountDownSelected(6, rhythmView.getStuckProgress());
                break;
            case R.id.img_count_sec10:
                listener.onCountDownSelected(10, rhythmView.getStuckProgress());
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        if(null != listener) {
            listener.onShow();
        }
    }

    public void useOriginalSound() {
        rhythmView.setOriginalSoundMode();
    }

    public void setRecordProgress(int progress) {
        rhythmView.setRecordProgress(progress);
    }

    public void setRecordDuration(long duration) {
        rhythmView.setRecordDuration(duration);
    }

    /**
     * The same listener is also given to the rhythm view. The null check covers a layout that
     * lacks the stuck_rhythm view.
     */
    public CountDownDialog setListener(CountDownListener listener) {
        this.listener = listener;
        if(null != rhythmView) {
            rhythmView.setOnDialogListener(listener);
        }
        return this;
    }
}
