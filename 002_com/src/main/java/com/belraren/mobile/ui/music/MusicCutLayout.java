package com.belraren.mobile.ui.music;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belraren.mobile.model.music.MusicListData.MusicData;

/**
 * The bar under the music list for the selected song: its name, play/pause, a slider for where
 * the used part starts, and "use" (record, or edit when picking background music). It shows while
 * a song is selected. Play states: 0 paused, 1 loading, 2 playing. "Use" on a song still downloading
 * (no path yet) waits until it has loaded (setMusicCutParams).
 */
public class MusicCutLayout extends LinearLayout {

    /** MusicListAdapter's side: play toggled, start moved (progress of the track), song used. */
    public interface MusicCutListener {
        void onPlayToggled(boolean play);

        void onSeekChanged(float progress, long endPosition);

        void onProgressChanged(float progress);
    }

    /** SelectMusicAdapter's side: play toggled, start moved, start confirmed. */
    public interface CutListener {
        void onPlayToggled(boolean play);

        void onCutChanged(float position, long duration);

        void onCutConfirmed(float seek);
    }

    private final TextView nameView;
    private final Button playButton;
    private final SeekBar seekBar;
    private final Button useButton;
    private boolean useWhenLoaded;
    private MusicCutListener musicCutListener;
    private CutListener cutListener;
    private MusicData curMusicData;
    private boolean isBGM;
    private int playState;
    private long targetDuration;
    private long duration;

    public MusicCutLayout(Context context) {
        this(context, null);
    }

    public MusicCutLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        nameView = new TextView(context);
        nameView.setTextColor(0xFF333333);
        addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        playButton = new Button(context);
        playButton.setText("▶");
        playButton.setOnClickListener(v -> {
            boolean play = playState != 2;
            if (musicCutListener != null) musicCutListener.onPlayToggled(play);
            if (cutListener != null) cutListener.onPlayToggled(play);
            setPlayState(play ? 2 : 0);
        });
        addView(playButton);
        seekBar = new SeekBar(context);
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                float progress = getProgress();
                if (musicCutListener != null) musicCutListener.onSeekChanged(progress, targetDuration);
                if (cutListener != null) cutListener.onCutChanged(progress, targetDuration);
            }
        });
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        useButton = new Button(context);
        useButton.setText("OK");
        useButton.setOnClickListener(v -> {
            useWhenLoaded = curMusicData != null && TextUtils.isEmpty(curMusicData.path);
            if (useWhenLoaded) return;
            if (musicCutListener != null && curMusicData != null) musicCutListener.onProgressChanged(getProgress());
            if (cutListener != null && curMusicData != null) cutListener.onCutConfirmed(getProgress());
        });
        addView(useButton);
        setVisibility(GONE);
    }

    private float getProgress() {
        return seekBar.getProgress() / (float) seekBar.getMax();
    }

    public void setOnMusicCutListener(MusicCutListener listener) {
        this.musicCutListener = listener;
    }

    public void setOnMusicCutListener(CutListener listener) {
        this.cutListener = listener;
    }

    /** Shows the bar for the song, starting at its beginning. */
    public void setCurMusicData(MusicData data, boolean isBGM) {
        this.curMusicData = data;
        useWhenLoaded = false;
        this.isBGM = isBGM;
        nameView.setText(data != null ? data.name : "");
        seekBar.setProgress(0);
        setVisibility(data != null ? View.VISIBLE : View.GONE);
    }

    public MusicData getCurMusicData() {
        return curMusicData;
    }

    public boolean isBGM() {
        return isBGM;
    }

    /** The length used (targetDuration) and the song's length (ms). */
    public void setMusicCutParams(long targetDuration, long duration) {
        this.targetDuration = targetDuration;
        this.duration = duration;
        seekBar.setEnabled(duration > targetDuration);
        if (useWhenLoaded) useButton.callOnClick();
    }

    /** Moves the start to seek (ms into the song). */
    public void setSeekPosition(long seek) {
        if (duration > 0) seekBar.setProgress((int) (seek * seekBar.getMax() / duration));
    }

    public void setPlayState(int state) {
        playState = state;
        playButton.setText(state == 2 ? "❚❚" : "▶");
    }
}
