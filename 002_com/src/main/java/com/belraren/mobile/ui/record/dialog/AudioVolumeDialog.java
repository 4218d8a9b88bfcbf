/*
 * Shows a dialog with two 0–100 seek bars for the original-sound and music volumes and exchanges
 * them with callers as floats from 0.0 to 1.0. Moving either bar and pressing confirm both report
 * the current pair to the OnVolumeChangeListener, and show and dismiss also notify it. The
 * listener must be set before show for onShown to reach it. createFullWidth stretches the window
 * to the display width and pins it to the bottom.
 */
package com.belraren.mobile.ui.record.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import com.belraren.shortvideo.R;

public class AudioVolumeDialog extends Dialog implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private SeekBar originalSeekBar;
    private SeekBar musicSeekBar;

    private OnVolumeChangeListener volumeListener;

    public AudioVolumeDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);

        setContentView(R.layout.dialog_audio_volume);
        originalSeekBar = findViewById(R.id.volume_original);
        musicSeekBar = findViewById(R.id.volume_music);
        originalSeekBar.setMax(100);
        musicSeekBar.setMax(100);
        // Both bars start at full volume, and this runs before the bars get their change listener,
        // so no callback fires.
        setVolumes(1.0f, 1.0f);
        originalSeekBar.setOnSeekBarChangeListener(this);
        musicSeekBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.volume_confirm).setOnClickListener(this);
    }

    public static AudioVolumeDialog createFullWidth(Activity activity) {
        AudioVolumeDialog dialog = new AudioVolumeDialog(activity);
        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // Display.getWidth gives the display width in pixels, so the dialog spans the full width.
        p.width = d.getWidth();
        p.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(p);
        return dialog;
    }

    public float getMusicVolume() {
        // A disabled bar reports full volume, 1.0, instead of its position.
        if (musicSeekBar.isEnabled()) {
            return musicSeekBar.getProgress() / 100.0f;
        }

        return 1.0f;
    }

    public float getOriginalVolume() {
        if (originalSeekBar.isEnabled()) {
            return originalSeekBar.getProgress() / 100.0f;
        }

        return 1.0f;
    }

    public void onAudioFlagsChanged(boolean origin, boolean music) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.volume_confirm) {
            if (volumeListener != null) {
                // Unlike the getters, this reads both bar positions even when a bar is disabled.
                float origin = originalSeekBar.getProgress() / 100.0f;
                float music = musicSeekBar.getProgress() / 100.0f;
                volumeListener.onVolumesChanged(origin, music);
            }
            // dismiss runs even with no listener set, and it calls onDismissed itself.
            dismiss();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // SeekBar calls this for user drags and for setProgress calls alike. So setVolumes after a
        // listener is set also reports back, and both bars are read, not just the one that moved.
        if (volumeListener != null) {
            float origin = originalSeekBar.getProgress() / 100.0f;
            float music = musicSeekBar.getProgress() / 100.0f;
            volumeListener.onVolumesChanged(origin, music);
        }
    }

    public void setOriginalVolume(float volume) {
        // The cast truncates, so 0.567 becomes 56 and reads back as 0.56.
        originalSeekBar.setProgress((int) (volume * 100));
    }

    public void setOnVolumeChangeListener(OnVolumeChangeListener listener) {
        volumeListener = listener;
    }

    public void setVolumes(float originalVolume, float musicVolume) {
        originalSeekBar.setProgress((int) (originalVolume * 100));
        musicSeekBar.setProgress((int) (musicVolume * 100));
    }

    public float getVolume() {
        // The original bar's level wins. The music bar is used only when the original bar is
        // disabled, and 1.0 is returned when both are disabled.
        if (originalSeekBar.isEnabled()) {
            return originalSeekBar.getProgress() / 100.0f;
        }

        if (musicSeekBar.isEnabled()) {
            return musicSeekBar.getProgress() / 100.0f;
        }

        return 1.0f;
    }

    public void setMusicVolume(float volume) {
        musicSeekBar.setProgress((int) (volume * 100));
    }

    @Override
    public void show() {
        // onShown runs after the window is shown.
        super.show();
        if (volumeListener != null) {
            volumeListener.onShown();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (volumeListener != null) {
            volumeListener.onDismissed();
        }
    }

    public interface OnVolumeChangeListener {
        void onVolumesChanged(float originalVolume, float musicVolume);

        void onShown();

        void onDismissed();
    }
}
