package com.belraren.mobile.ui.video;

/**
 * EventBus event: a song was collected or uncollected. musicId is the song's id, collected the new state,
 * showToast whether the player announces the change with a toast. Written here from its reader
 * (VideoPlayerFragment.onVideoCollectEvent).
 */
public class MusicCollectEvent {
    public final String musicId;
    public final boolean collected;
    public final boolean showToast;

    public MusicCollectEvent(String musicId, boolean collected, boolean showToast) {
        this.musicId = musicId;
        this.collected = collected;
        this.showToast = showToast;
    }
}
