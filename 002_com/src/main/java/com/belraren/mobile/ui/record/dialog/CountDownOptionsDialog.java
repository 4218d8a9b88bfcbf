/*
 * A bottom dialog with three count-down choices and a StuckRhythmView that sets a stop point. It
 * sends its results to one OnCountDownListener. A choice is reported as index 0, 1 or 2 together
 * with the rhythm view's current stuck progress. The dialog then closes without firing the dismiss
 * callback. show and dismiss also notify the listener. The recording setters only pass their
 * values to the rhythm view, which may send its own events through the same listener.
 */
package com.belraren.mobile.ui.record.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import androidx.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.belraren.mobile.ui.record.view.StuckRhythmView;
import com.belraren.shortvideo.R;

public class CountDownOptionsDialog extends Dialog implements View.OnClickListener {

    private StuckRhythmView stuckRhythmView;
    private OnCountDownListener listener;

    /**
     * Cleared by a choice click just before dismiss, so the choice is not also reported as a
     * cancel. Nothing here sets it back to true, so every later dismiss of this instance also
     * stays silent.
     */
    private boolean notifyOnDismiss = true;

    public interface OnCountDownListener {
        void onCountDownShow();
        void onOptionSelected(int value, int stuckProgress);
        void onCountDownDismiss();
        void onStuckProgressChanged(int value, int stuckProgress);
    }

    public CountDownOptionsDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        this.setContentView(R.layout.layout_count_down_options);
        findViewById(R.id.img_count_sec3).setOnClickListener(this);
        findViewById(R.id.img_count_sec6).setOnClickListener(this);
        findViewById(R.id.img_count_sec10).setOnClickListener(this);
        stuckRhythmView = findViewById(R.id.stuck_rhythm);
    }

    /**
     * Use this instead of the constructor to get the bottom sheet look. It makes the window as
     * wide as the display and anchors it to the bottom.
     */
    public static CountDownOptionsDialog create(Activity activity){
        CountDownOptionsDialog dialog = new CountDownOptionsDialog(activity);

        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = display.getWidth();
        layoutParams.gravity = Gravity.BOTTOM;

        dialog.getWindow().setAttributes(layoutParams);

        return dialog;
    }

    public void enableOriginalSound() {
        stuckRhythmView.setOriginalSoundMode();
    }

    public void setRecordProgress(int progress) {
        stuckRhythmView.setRecordProgress(progress);
    }

    public void setRecordDuration(long durationMs) {
        stuckRhythmView.setRecordDuration(durationMs);
    }

    public void setStuckDuration(long durationMs) {
        stuckRhythmView.setStuckDuration(durationMs);
    }

    @Override
    public void onClick(View v) {
        // With no listener, the taps do nothing and the dialog stays open.
        if(listener != null){
            notifyOnDismiss = false;
            dismiss();
            switch (v.getId()) {
                case R.id.img_count_sec3:
                    // The values are indexes, not seconds: the 3-second button sends 0, the
                    // 6-second button 1 and the 10-second button 2.
                    listener.onOptionSelected(0, stuckRhythmView.getStuckProgress());
                    break;
                case R.id.img_count_sec6:
                    listener.onOptionSelected(1, stuckRhythmView.getStuckProgress());
                    break;
                case R.id.img_count_sec10:
                    listener.onOptionSelected(2, stuckRhythmView.getStuckProgress());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // The callback fires after the window is shown, and only if a listener is already set.
        if(listener != null){
            listener.onCountDownShow();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (notifyOnDismiss && listener != null) {
            listener.onCountDownDismiss();
        }
    }

    /**
     * Returns this so calls can be chained. It also links the rhythm view's callbacks to the same
     * listener: selected becomes onOptionSelected, changed becomes onStuckProgressChanged, show
     * becomes onCountDownShow, and cancel becomes onCountDownDismiss.
     */
    public CountDownOptionsDialog setOnCountDownListener(OnCountDownListener listener) {
        this.listener = listener;
        if (stuckRhythmView != null) {
            // the rhythm view tells a moved stop point through the count-down dialog's listener
            stuckRhythmView.setOnDialogListener(new CountDownDialog.CountDownListener() {
                @Override
                public void onCountDownSelected(int seconds, int stuckProgress) {
                    listener.onOptionSelected(seconds, stuckProgress);
                }

                @Override
                public void onCountDownChanged(int seconds, int stuckProgress) {
                    listener.onStuckProgressChanged(seconds, stuckProgress);
                }

                @Override
                public void onShow() {
                    listener.onCountDownShow();
                }

                @Override
                public void onCancel() {
                    listener.onCountDownDismiss();
                }
            });
        }
        return this;
    }

}
