package com.belraren.mobile.widgets.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar from -1 to 1 with its start point in the middle, that reports its value as a double, and
 * only for the user's moves (the editor's music volume: above 0 the music's share, below 0 the video's).
 */
public class StartPointSeekBar extends AppCompatSeekBar {

    /** Told when the user moves the thumb. */
    public interface OnSeekBarChangeListener {
        void onOnSeekBarValueChange(StartPointSeekBar bar, double value);
    }

    public StartPointSeekBar(Context context) {
        this(context, null);
    }

    public StartPointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(200);
    }

    public void setProgress(double value) {
        setProgress((int) Math.round((value + 1) * 100));
    }

    public void setOnSeekBarChangeListener(final OnSeekBarChangeListener listener) {
        super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && listener != null) {
                    listener.onOnSeekBarValueChange(StartPointSeekBar.this, (progress - 100) / 100.0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
