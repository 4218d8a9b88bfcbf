/*
 * Single-video player page that drives the shared VideoPlayerManager directly, with no playlist.
 * onCreateView binds as host, attaches its texture view, wires the play/pause, orientation, back
 * and seek controls, then rewrites videoUrl to the proxy cache URL, so setVideoUrl must be called
 * before the view is created. The first onResume starts playback and later ones resume it. From
 * the first rendered frame, a timer refreshes the progress bar and elapsed time every 100 ms.
 * onDestroyView stops the timer and player, unbinds, notifies the ReleaseCallback and restores
 * portrait.
 */
package com.belraren.mobile.ui.video.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.LangApplication;
import com.belraren.mobile.ui.video.player.TextureRenderView;
import com.belraren.mobile.ui.video.player.VideoPlayerManager;
import com.belraren.shortvideo.R;

import app.util.TimeUtils;

import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayerFragment extends BaseFragment implements VideoPlayerManager.PlayerHost {

    private String videoUrl;
    private VideoPlayerManager playerManager;
    /**
     * Separates the first start (startPlayback) from later resumes (startPlayer); reset in
     * onDestroyView.
     */
    private boolean isStarted;
    private TextureRenderView textureView;
    private ReleaseCallback releaseCallback;
    private ImageView orientationButton;
    private Timer progressTimer;
    private ImageView playPauseButton;
    private SeekBar progressBar;
    private TextView durationText;
    private TextView playTimeText;

    /**
     * Gives the elapsed share as 0 to 100, computed in long arithmetic before the int cast. For
     * example, position 45000 of duration 180000 gives 25. The timer calls it only after checking
     * getDuration() > 0.
     */
    private int getPlaybackPercent() {
        return playerManager != null ? (int)(playerManager.getCurrentPosition() * 100L / playerManager.getDuration()) : 0;
    }

    @Override
    public boolean isPlayable() {
        // Playable whenever the user-visible hint is set; there is no paused state here.
        return getUserVisibleHint();
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        playerManager = VideoPlayerManager.getInstance();
        playerManager.bindHost(this);
        View rootView = inflater.inflate(R.layout.fragment_player, container, false);
        textureView = rootView.findViewById(R.id.video_texture_view);

        textureView.setRatioConsistent(true);
        VideoPlayerManager.getInstance().attachSurfaceView(textureView);
        // A tap anywhere on the page acts like a tap on play_pause.
        rootView.setOnClickListener((v) -> {
            rootView.findViewById(R.id.play_pause).callOnClick();
        });
        orientationButton = rootView.findViewById(R.id.orientation);
        orientationButton.setOnClickListener(this::handleOrientationClick);
        playPauseButton = rootView.findViewById(R.id.play_pause);
        playPauseButton.setOnClickListener(this::handlePlayOrPause);
        rootView.findViewById(R.id.back).setOnClickListener((v) -> getActivity().onBackPressed());
        playTimeText = rootView.findViewById(R.id.play_time);
        durationText = rootView.findViewById(R.id.duration_time);
        progressBar = rootView.findViewById(R.id.play_progress);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && playerManager != null) {
                    // Inverse of getPlaybackPercent: progress 25 of duration 180000 seeks to
                    // 45000. The fromUser check keeps the timer's own setProgress calls from
                    // seeking.
                    playerManager.seekTo(playerManager.getDuration() * progress / 100L);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Runs after the views exist; getUrl returns the proxy form from here on.
        updateVideoUrlCache();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        if (playerManager != null) {
            playerManager.stopPlayer();
            playerManager.unbindHost(this);
            playerManager = null;
            isStarted = false;
        }
        if (releaseCallback != null)
            releaseCallback.onRelease();
        // Restores portrait, since the orientation button may have switched the activity to
        // landscape.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onPause() {
        super.onPause();
        playerManager.pausePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume starts playback and later resumes continue it.
        if (!isStarted) {
            playerManager.startPlayback();
            isStarted = true;
        }
        else
            playerManager.startPlayer();
    }

    @Override
    public void onVideoPause() {

    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onRenderStart() {
        // TimerTask runs off the UI thread, so view updates are posted through runOnUiThread. The
        // duration check also keeps the percentage division from dividing by zero.
        progressTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(() -> {
                    if (playerManager != null && playerManager.getDuration() > 0) {
                        progressBar.setProgress(getPlaybackPercent());
                        playTimeText.setText(TimeUtils.formatDuration(playerManager.getCurrentPosition()));
                    }
                });
            }
        };
        progressTimer.schedule(task, 0, 100);
        // Duration text is set once per render start, not on each tick.
        durationText.setText(TimeUtils.formatDuration(VideoPlayerManager.getInstance().getDuration()));
    }

    @Override
    public void onPlaybackComplete() {

    }

    @Override
    public void onError(int error) {

    }

    @Override
    public TextureRenderView getRenderView() {
        return textureView;
    }

    @Override
    public String getUrl() {
        return videoUrl;
    }

    @Override
    public void onSizeChanged(int width, int height) {

    }

    @Override
    public void onHostReplaced() { }

    @Override
    public void onBufferingStart() { }

    @Override
    public void onBufferingEnd() { }

    private void updateVideoUrlCache() {
        LangApplication.getProxyCacheServer().prepare(videoUrl);
        videoUrl = LangApplication.getProxyCacheServer().getProxyUrl(videoUrl);
    }

    private void handleOrientationClick(View view) {
        // Switches only between portrait and landscape (unspecified, on a screen whose manifest names
        // none, counts as portrait). Any other requested orientation is left unchanged. The icon
        // shows the orientation a tap will switch to.
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            orientationButton.setImageResource(R.drawable.icon_player_portrait);
        }
        else if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            orientationButton.setImageResource(R.drawable.icon_player_landscape);
        }
    }

    private void handlePlayOrPause(View view) {
        // The icon shows the action the next tap will take.
        if (playerManager.isPlaying()) {
            playerManager.pausePlayback();
            playPauseButton.setImageResource(R.drawable.icon_player_play);
        }
        else {
            playerManager.startPlayer();
            playPauseButton.setImageResource(R.drawable.icon_player_pause);
        }
    }

    public void setReleaseCallback(ReleaseCallback releaseCallback) {
        this.releaseCallback = releaseCallback;
    }

    @Override
    public void setCompletionAction(VideoPlayerManager.CompletionAction action) {

    }

    /**
     * Invoked from onDestroyView after the player is stopped and unbound.
     */
    public interface ReleaseCallback {
        void onRelease();
    }
}
