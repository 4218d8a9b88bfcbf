/*
 * Pairs one music entry with a fixed selected flag. Both are set in the constructor and read
 * through getters.
 */
package com.belraren.mobile.ui.music;

import com.belraren.mobile.model.music.MusicListData;

public class MusicItem {
    private MusicListData.MusicData music;
    private boolean selected;

    public MusicItem(MusicListData.MusicData music, boolean selected) {
        this.music = music;
        this.selected = selected;
    }

    public MusicListData.MusicData getMusic() {
        return music;
    }

    public boolean isSelected() {
        return selected;
    }

}
