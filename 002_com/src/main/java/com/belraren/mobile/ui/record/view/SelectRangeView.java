/*
 * Combines a VideoCutView, which picks a start and end section of a media timeline, with a SeekBar
 * playhead on the same time scale. setMediaDuration sets both the cut limits and the seek bar
 * maximum, so it should run before setCutSection or updateProgress. Cut changes pass through
 * onCutChanged to the RangeListener. Seek bar drags are kept inside the current section and
 * reported through seekTo when the touch ends, while the touching flag stops updateProgress from
 * moving the thumb during a drag.
 */
package com.belraren.mobile.ui.record.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belraren.shortvideo.R;

import app.util.DensityUtils;
import app.util.ScreenMetrics;

public class SelectRangeView extends RelativeLayout implements VideoCutView.OnVideoCutListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Values of the srv_mode attribute: small selects the compact layout, and any other value
     * selects the full one.
     */
    private static final int MODE_SMALL = 1;
    private static final int MODE_NORMAL = 2;

    private VideoCutView cutView;
    private SeekBar seekBar;

    private int mode = MODE_SMALL;

    private boolean touching = false;

    private RangeListener listener;

    public SelectRangeView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    /**
     * With no attributes, as from the one-argument constructor, mode stays small; both layouts
     * must contain cut_view and editor_seek, since they are looked up without a null check.
     */
    void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.SelectRangeView);
            mode = attrsArray.getInt(R.styleable.SelectRangeView_srv_mode, MODE_SMALL);
            attrsArray.recycle();
        }

        if (mode == MODE_SMALL) {
            LayoutInflater.from(context).inflate(R.layout.view_small_select_range, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_select_range, this);
        }

        cutView = findViewById(R.id.cut_view);
        cutView.setOnVideoCutEvent(this);
        // The cut strip width is the screen width minus 26dp.
        cutView.setMaxWidth(ScreenMetrics.getInstance().getScreenWidth() - DensityUtils.dp2px(26f, getContext()));
        cutView.setUnselectedAreaColor(0x9C151515);

        seekBar = findViewById(R.id.editor_seek);
        seekBar.setOnSeekBarChangeListener(this);
        int offset = DensityUtils.dp2px(7f, getContext());
        seekBar.setPadding(offset, 0, offset, 0);
    }

    public long getEndTime() {
        return cutView.getEndTime();
    }

    public long getStartTime() {
        return cutView.getStartTime();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are clamped: with a section of 2000..8000, dragging to 9500 snaps back
        // to 8000, while a programmatic setProgress is not clamped.
        if (fromUser) {
            long min = cutView.getStartTime();
            long max = cutView.getEndTime();
            if (progress < min) {
                seekBar.setProgress((int) min);
            } else if (progress > max) {
                seekBar.setProgress((int) max);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        touching = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            // Seeks once per drag, on release, using the already clamped position.
            listener.seekTo(seekBar.getProgress());
        }
        touching = false;
    }

    /**
     * The thumb jumps to the new start, and onCutChanged(false) reports onRangeChanged only, not
     * onRangeConfirmed.
     */
    public void setCutSection(long start, long end) {
        cutView.setStartCutTime(start);
        cutView.setEndCutTime(end);
        seekBar.setProgress((int) start);
        onCutChanged(false);
    }

    public void setFixedRangeMode(boolean fixed) {
        cutView.setFixedRangeMode(fixed);
    }

    public void setMaxWidth(int maxWidth) {
        cutView.setMaxWidth(maxWidth);
    }

    /**
     * One duration caps the selectable length, sets the timeline and becomes the seek bar maximum.
     */
    public void setMediaDuration(long duration) {
        cutView.setCutMaxDuration(duration);
        cutView.setVideoDuration(duration);
        seekBar.setMax((int) duration);
    }

    public void setMinCutDuration(long duration) {
        cutView.setCutMinDuration(duration);
    }

    public void setOnSelectRangeViewListener(RangeListener listener) {
        this.listener = listener;
    }

    public SelectRangeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SelectRangeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Ignored during a user drag, so position updates do not override the thumb under the finger.
     */
    public void updateProgress(long position) {
        if (touching) {
            return;
        }
        seekBar.setProgress((int) position);
    }

    @Override
    public void onCutChanged(boolean changing) {
        long start = cutView.getStartTime();
        long end = cutView.getEndTime();

        // A negative start is reported as 0, and end is passed on unchanged.
        if (start < 0) {
            start = 0;
        }
        if (listener != null) {
            listener.onRangeChanged(start, end);
        }
        // onRangeConfirmed fires only when changing is true, and always after onRangeChanged.
        if (changing && listener != null) {
            listener.onRangeConfirmed(start, end);
        }
    }

    public interface RangeListener {

        void onRangeChanged(long startTime, long endTime);

        void onRangeConfirmed(long startTime, long endTime);

        void seekTo(int progress);
    }
}
