/*
 * Shows three stacked seek bars for choosing where a timed recording stops: a disabled anchor bar,
 * a disabled bar showing what is already recorded, and a touch bar the user drags. Moving the
 * touch bar copies its value into the anchor bar's secondary progress and keeps it from dropping
 * below the recorded progress. It also repositions the floating position label. Releasing the
 * touch bar reports a countdown window to the registered CountDownListener. All values are
 * milliseconds on the scale that setRecordDuration gives the three bars.
 */
package com.belraren.mobile.ui.record.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belraren.mobile.ui.record.dialog.CountDownDialog;
import com.belraren.shortvideo.R;

import app.util.DensityUtils;
import app.util.ScreenMetrics;

public class StuckRhythmView extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

    private Context context;
    private TextView startLabel;
    private TextView positionLabel;
    private TextView durationLabel;
    private SeekBar anchorSeekBar;
    private SeekBar recordSeekBar;
    private SeekBar touchSeekBar;
    private CountDownDialog.CountDownListener dialogListener;

    private int recordProgress;

    public StuckRhythmView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Shared by every constructor; only the touch bar accepts input.
     */
    void init(Context context) {
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.layout_stuck_rhythm, this);

        startLabel = findViewById(R.id.stuck_start);
        positionLabel = findViewById(R.id.stuck_position);
        durationLabel = findViewById(R.id.stuck_duration);

        anchorSeekBar = findViewById(R.id.stuck_rhythm_anchor);
        recordSeekBar = findViewById(R.id.stuck_rhythm_record);
        touchSeekBar = findViewById(R.id.stuck_rhythm_touch);

        anchorSeekBar.setEnabled(false);
        recordSeekBar.setEnabled(false);

        touchSeekBar.setOnSeekBarChangeListener(this);
    }

    public StuckRhythmView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StuckRhythmView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public int getStuckProgress() {
        return touchSeekBar.getProgress();
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (anchorSeekBar != null) {
            anchorSeekBar.setSecondaryProgress(progress);
        }
        // SeekBar reports programmatic setProgress changes too, so this clamp also applies to
        // them; with 4000 ms recorded, a drag to 2500 snaps back to 4000.
        if (seekBar.getProgress() < recordProgress) {
            seekBar.setProgress(recordProgress);
        }
        updateLabels();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        // The countdown starts 3000 ms before the chosen end, but never before what is already
        // recorded: end 10000 with 4000 recorded gives 7000, while end 5000 gives 4000.
        int start = (progress - 3000 > recordProgress) ? (progress - 3000) : recordProgress;
        if (dialogListener != null) {
            dialogListener.onCountDownChanged(start, progress);
        }
    }

    public void setOnDialogListener(CountDownDialog.CountDownListener onCountDownEvent) {
        this.dialogListener = onCountDownEvent;
    }


    public void setOriginalSoundMode() {
        anchorSeekBar.setProgress(0);
    }

    public void setRecordDuration(long length) {
        anchorSeekBar.setMax((int) length);
        recordSeekBar.setMax((int) length);
        touchSeekBar.setMax((int) length);
        // The anchor and touch bars start full, so by default the end is the whole length; labels
        // show whole seconds, so 15500 ms reads "15s".
        anchorSeekBar.setProgress((int) length);
        touchSeekBar.setProgress((int) length);
        positionLabel.setText(length / 1000 + "s");
        durationLabel.setText(length / 1000 + "s");
        updateLabels();
    }

    /** Where recording stops: the touch thumb, not behind the recorded progress. */
    public void setStuckDuration(long durationMs) {
        touchSeekBar.setProgress((int) durationMs);
        updateLabels();
    }

    public void setAnchorTime(long time) {
        // Negative times leave the anchor where it was.
        if (time < 0)
            return;
        anchorSeekBar.setProgress((int) time);
    }

    public void setRecordProgress(int recordProgress) {
        this.recordProgress = recordProgress;
        recordSeekBar.setProgress(this.recordProgress);
    }

    void updateLabels() {
        // The track is taken as the screen width less 28 dp; 14 dp of that is added back below as
        // the left inset.
        int width = ScreenMetrics.getInstance().getScreenWidth() - DensityUtils.dpToPx(28.0f, context);
        int progress = touchSeekBar.getProgress();
        float position = (float)progress / (float)touchSeekBar.getMax();

        positionLabel.setText((progress / 1000) + "s");
        float textWidth = positionLabel.getPaint().measureText(positionLabel.getText().toString());
        float pxPosition = width * position;
        float x = pxPosition - textWidth / 2.0f;
        // Slides the label from left-aligned at the track start to right-aligned at its end. With
        // text width 30 px and track width W, x is 0 at position 0, W/2 - 15 at 0.5 and W - 30 at
        // 1, before the inset.
        if (position >= 0.5) {
            x = x - textWidth * (position - 0.5f);
        } else {
            x = x + textWidth * (0.5f - position);
        }
        x = x + DensityUtils.dpToPx(14.0f, context);

        positionLabel.setPadding((int)x, 0, 0, 0);


        float startWidth = startLabel.getPaint().measureText(startLabel.getText().toString());
        float durationWidth = durationLabel.getPaint().measureText(durationLabel.getText().toString());
        //start label fade out
        if (pxPosition <= startWidth * 3.0f) {
            // Hidden while the thumb is within one label width of the start, then rising linearly
            // to full at three widths; a 40 px label is half visible at 80 px.
            float alpha = (pxPosition - startWidth) / (2.0f * startWidth);
            alpha = (alpha < 0) ? 0.0f : alpha;
            startLabel.setAlpha(alpha);
        } else {
            startLabel.setAlpha(1.0f);
        }

        //duration label fade out
        if (width - pxPosition <= 3.0f * durationWidth) {
            // Same curve as the start label, measured back from the track end against the duration
            // label's width.
            float alpha = (width - pxPosition - durationWidth) / (2.0f * durationWidth);
            alpha = (alpha < 0) ? 0.0f : alpha;
            durationLabel.setAlpha(alpha);
        } else {
            durationLabel.setAlpha(1.0f);
        }
    }
}
