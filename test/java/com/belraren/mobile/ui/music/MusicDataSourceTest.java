package com.belraren.mobile.ui.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belraren.mobile.model.music.MusicListData.MusicData;

import java.util.Collections;

import org.junit.Test;

/** The music picker's rows: collecting a hot song puts it under Favorites, and un-collecting takes it away. */
public class MusicDataSourceTest {

    private static MusicData song(String id) {
        MusicData data = new MusicData();
        data.id = id;
        return data;
    }

    @Test
    public void collectingASongShowsItUnderFavorites() {
        MusicDataSource source = new MusicDataSource(null);
        MusicData hot = song("s1");
        source.selectSection(MusicDataSource.Section.Type.HOT);
        source.updateRecommendSongs(Collections.singletonList(hot), false);
        assertTrue(source.indexOfSong("s1") >= 0);

        source.updateFavorite(hot, true);
        assertTrue(hot.is_favorite);
        assertTrue(source.hasCollectionSongs());
        source.selectSection(MusicDataSource.Section.Type.COLLECTION);
        int row = source.indexOfSong("s1");
        assertTrue(row >= 0);
        assertEquals(MusicDataSource.TYPE_SONG, source.getItemViewType(row));

        source.updateFavorite(hot, false);
        assertFalse(hot.is_favorite);
        assertFalse(source.hasCollectionSongs());
        assertEquals(-1, source.indexOfSong("s1"));
        assertEquals(MusicDataSource.TYPE_EMPTY, source.getItemViewType(source.getItemCount() - 1));
    }
}
