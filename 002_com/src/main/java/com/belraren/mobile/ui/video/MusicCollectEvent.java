package com.belraren.mobile.ui.video;

import com.belraren.mobile.model.music.MusicListData;
import com.belraren.mobile.ui.music.MusicItem;

/**
 * EventBus event: a song was collected or uncollected (posted by the song page and the music picker, whose
 * subscribers of MusicItem get it too). musicId is the song's id, collected the new state, showToast whether the
 * player announces the change with a toast (the screens that collect show their own). Written here from its
 * reader (VideoPlayerFragment.onVideoCollectEvent) and its poster's call (SelectMusicAdapter).
 */
public class MusicCollectEvent extends MusicItem {
    public final String musicId;
    public final boolean collected;
    public final boolean showToast;

    public MusicCollectEvent(MusicListData.MusicData music, boolean collected) {
        super(music, collected);
        this.musicId = music.id;
        this.collected = collected;
        this.showToast = false;
    }
}
