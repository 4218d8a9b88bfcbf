/*
 * Adapts one wall item to the shared VideoPlayerManager. The item's active and visible flags
 * decide whether the manager may play into its render view, and player events are translated into
 * Callback calls. The video id is what the manager receives as the URL to load.
 */
package com.belraren.mobile.ui.wall.playback;

import com.belraren.mobile.ui.video.player.TextureRenderView;
import com.belraren.mobile.ui.video.player.VideoPlayerManager;

public class WallVideoPlayer implements VideoPlayerManager.PlayerHost {

    public interface Callback {
        void onReset();
        void onFailure(int error);
        void onStart();
        void onPause();
        void onComplete();
    }

    private boolean active;
    private boolean visible;

    private Callback callback;

    private String videoId;
    private TextureRenderView renderView;

    public WallVideoPlayer(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onStarted() { }

    @Override
    public boolean isPlayable() { return visible && active; }

    @Override
    public void onError(int errorCode) { if (callback != null) { callback.onFailure(errorCode); } }

    @Override
    public void onPlaybackComplete() { callback.onPause(); }

    @Override
    public void onRenderStart() { callback.onStart(); }

    @Override
    public void onBufferingStart() { callback.onReset(); }

    @Override
    public void onBufferingEnd() { callback.onStart(); }

    @Override
    public void setCompletionAction(VideoPlayerManager.CompletionAction action) { }

    @Override
    public void onHostReplaced() { }

    @Override
    public void onVideoPause() { }

    @Override
    public void onSizeChanged(int width, int height) { }

    public void setActive(boolean isActive) {
        this.active = isActive;
        // Becoming active takes over the manager's host, and becoming inactive detaches it.
        if (active) {
            VideoPlayerManager.getInstance().switchHost(this);
        } else {
            VideoPlayerManager.getInstance().onHostDetached(this);
        }
    }

    public void setVisible(boolean isVisible) {
        this.visible = isVisible;
        // Becoming visible again does not reattach; only setActive(true) makes this object the
        // host.
        if (!visible) {
            VideoPlayerManager.getInstance().onHostDetached(this);
        }
    }

    public void setRenderView(TextureRenderView renderView) { this.renderView = renderView; }
    public void setVideoId(String videoId) { this.videoId = videoId; }
    public void release() { VideoPlayerManager.getInstance().unbindHost(this); }

    @Override
    public TextureRenderView getRenderView() { return renderView; }

    @Override
    public String getUrl() { return videoId; }
}
