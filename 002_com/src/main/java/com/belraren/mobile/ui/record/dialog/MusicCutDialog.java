/*
 * Bottom-anchored dialog wrapping a MusicCutView, used to pick where playback starts within a
 * music clip. When the cut view moves, onPositionChanged refreshes the start-time label and passes
 * the relative position to a CutListener with confirm false. The confirm button sends the cut
 * view's current relative value with confirm true and then dismisses the dialog. show and dismiss
 * also notify the listener. Call setCutRange before positions arrive, because the label multiplies
 * them by the stored duration, which starts at 0.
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
import android.widget.TextView;

import com.belraren.mobile.util.ResourceUtils;
import com.belraren.mobile.ui.record.view.MusicCutView;
import com.belraren.shortvideo.R;

public class MusicCutDialog extends Dialog implements MusicCutView.OnMusicCutListener {

    private TextView playStartView;
    private TextView durationView;
    private MusicCutView cutView;

    /**
     * Set only by setCutRange, to its end argument rather than end minus start; onPositionChanged
     * multiplies this by the relative position.
     */
    private long duration;

    public interface CutListener {
        void onShow();
        void onProgress(float progress, boolean confirm);
        void onDismiss();
    }

    private CutListener listener;

    public void setListener(CutListener listener) {
        this.listener = listener;
    }

    public MusicCutDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.dialog_music_cut);

        playStartView = (TextView)findViewById(R.id.music_play_start);
        durationView = (TextView)findViewById(R.id.music_duration);
        cutView = (MusicCutView)findViewById(R.id.music_cut);
        cutView.setOnMusicCutListener(this);

        playStartView.setText(ResourceUtils.formatTime(0L));

        findViewById(R.id.music_cut_confirm).setOnClickListener(confirmClickListener);
    }

    /**
     * Stretches the window to the full display width and pins it to the bottom of the screen.
     */
    public static MusicCutDialog newInstance(Activity activity) {
        MusicCutDialog dialog = new MusicCutDialog(activity);
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        lp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

    public void setCutRange(long start, long end) {
        duration = end;
        durationView.setText(ResourceUtils.formatTime(end / 1000));
        cutView.setMusicCutParams(start, end);
    }

    public void setStartPosition(long position) {
       cutView.setPlayPosition(position);
    }

    /**
     * The listener gets onProgress before onDismiss, because the overridden dismiss below fires
     * onDismiss after the dialog closes.
     */
    private View.OnClickListener confirmClickListener = v -> {
        if (listener != null) {
            listener.onProgress(cutView.getRelative(), true);
        }
        dismiss();
    };

    @Override
    public void onPositionChanged(float relative) {
        // For duration 180000 and relative 0.25: (long)45000.0 / 1000 = 45 goes to formatTime. The
        // cast applies before the integer division.
        playStartView.setText(ResourceUtils.formatTime((long)(duration * relative) / 1000));
        if (listener != null) {
            listener.onProgress(relative, false);
        }
    }

    @Override
    public void show() {
        super.show();
        if (listener != null) {
            listener.onShow();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public void resetCut() {
        if (cutView != null) {
            cutView.reset();
        }
    }
}
