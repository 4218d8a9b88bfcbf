/*
 * Plays a recorded video full screen as a preview and returns to the previous screen when it is
 * tapped. setVideoPath must be called before the view is created, because onCreateView starts
 * playback straight away. startPreview builds a new TextureView and PlayerKit each time it runs.
 * The play-state listener sizes the texture to the video once it is prepared, starts playback, and
 * seeks back to the start at the end. Hiding the fragment pauses the player, showing it rebuilds
 * the player, and destroying the fragment releases it.
 */
package com.belraren.mobile.ui.record;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.record.layout.VideoLayoutHelper;
import com.belraren.mobile.ui.record.media.MediaUtil;
import com.belraren.shortvideosdk.presenter.MediaPlayer;
import com.belraren.shortvideosdk.presenter.impl.PlayerKit;

import app.log.LogUtils;
import app.log.StringUtils;
import app.util.ScreenMetrics;

import org.jetbrains.annotations.NotNull;

public class RecordPreviewFragment extends BaseFragment {

    private static final String TAG = RecordPreviewFragment.class.getSimpleName();
    private String videoPath;
    private MediaPlayer mediaPlayer;
    private TextureView textureView;

    private RelativeLayout rootView;

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(com.belraren.shortvideo.R.layout.fragment_record_preview, container, false);

        // This reference is replaced by the TextureView that startPreview creates.
        textureView = v.findViewById(com.belraren.shortvideo.R.id.video_texture_view);
        rootView = v.findViewById(com.belraren.shortvideo.R.id.root_view);

        v.setOnClickListener(v1 -> {
            // A tap anywhere on the preview acts like the back button.
            getActivity().onBackPressed();
        });

        startPreview();

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops before releasing, and clears the field so the other lifecycle callbacks skip it
        // afterwards.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden) {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        }
        else {

            // Showing the fragment again rebuilds the player and the surface instead of resuming
            // the paused one.
            startPreview();
        }
    }


    private MediaPlayer.OnPlayStateListener playStateListener = new MediaPlayer.OnPlayStateListener() {
        @Override
        public void onError(@NotNull String s) {
            LogUtils.logWtf(TAG, "[onError] MediaPlayer Error = " + s);
        }

        @Override
        public void onParameterChangedAt(long l) {

        }

        @Override
        public void onPause(@NotNull MediaPlayer mediaPlayer) {

        }

        @Override
        public void onPlayEnd() {
            // Uses the fragment's current player field, since this callback gets no player
            // argument.
            mediaPlayer.seekTo(0);
        }

        @Override
        public void onPrepared(@NotNull MediaPlayer mediaPlayer, long l, float v, int w, int h) {
            // For a 90 or 270 degree rotation the decoded size is sideways, so the dimensions are
            // swapped before layout.
            int rotation = MediaUtil.getRotateDegree(videoPath);

            // swap width and height for rotated videos
            if (rotation % 180 != 0) {
                // This swaps without a temporary; for example, w=1280 and h=720 give w=2000, then
                // h=1280, then w=720.
                w = w + h;
                h = w - h;
                w = w - h;
            }

            adjustTextureSize(w, h);
            mediaPlayer.start();
        }

        @Override
        public void onStart(@NotNull MediaPlayer mediaPlayer) {

        }

        @Override
        public void onStop(@NotNull MediaPlayer mediaPlayer) {

        }
    };

    private void adjustTextureSize(int width, int height) {
        // The layout is fitted to the screen width and the available height, using the video's
        // aspect.
        RelativeLayout.LayoutParams params = VideoLayoutHelper.getLayoutParams(ScreenMetrics.getInstance().getScreenWidth(), ScreenMetrics.getInstance().getAvailableHeight(), width, height);
        textureView.setLayoutParams(params);
    }

    private void startPreview() {
        // With no path nothing is built, and any existing player is left as it is.
        if (StringUtils.isEmpty(videoPath)) {
            return;
        }

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();

            // The old surface is removed together with the old player, because each new player
            // gets a fresh TextureView.
            rootView.removeView(textureView);
        }

        textureView = new TextureView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                             ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Index 0 places the video behind the other children of the root layout.
        rootView.addView(textureView, 0, params);
        mediaPlayer = new PlayerKit(getContext(), false);


        mediaPlayer.setInputResource(videoPath);
        mediaPlayer.setPreviewDisplay(textureView);
        mediaPlayer.setOnPlayStateListener(playStateListener);
        // Playback begins only in onPrepared, after the texture has been resized.
        mediaPlayer.prepare();
    }
}
