/*
 * The state values match ExoPlayer's, but EventListener keeps only three of the library's many
 * default callbacks.
 */
package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer's Player: the states and the event listener. */
public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface EventListener {
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }

        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }
    }
}
