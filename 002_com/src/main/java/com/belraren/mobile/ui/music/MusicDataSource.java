package com.belraren.mobile.ui.music;

import com.belraren.mobile.model.music.MusicListData;
import com.belraren.mobile.model.music.MusicListData.CategoryData;
import com.belraren.mobile.model.music.MusicListData.MiddleMusic;
import com.belraren.mobile.model.music.MusicListData.MusicData;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the music picker (MusicListAdapter) as one flat list: the category grid (folded to
 * FOLDED_CATEGORIES with a "more" cell, or all with a "shrink" row), a split, the section tabs,
 * then the rows of the selected section (empty row when it has none). View types: 1 empty,
 * 2 category, 3 section tab, 4 song, 5 local song, 6 discovery list, 7 shrink, 8 split.
 * The selected song is remembered by its key (buildSingleKey / buildKey).
 */
public class MusicDataSource {
    static final int TYPE_EMPTY = 1;
    static final int TYPE_CATEGORY = 2;
    static final int TYPE_SECTION = 3;
    static final int TYPE_SONG = 4;
    static final int TYPE_LOCAL_SONG = 5;
    static final int TYPE_DISCOVERY = 6;
    static final int TYPE_SHRINK = 7;
    static final int TYPE_SPLIT = 8;
    static final int FOLDED_CATEGORIES = 7;

    /** A tab of the picker. */
    public static class Section {
        public enum Type { DISCOVERY, HOT, COLLECTION, LOCAL }

        public final Type type;
        public final String title;
        public boolean selected;

        Section(Type type, String title) {
            this.type = type;
            this.title = title;
        }
    }

    private final Runnable onChanged;
    private final List<Section> sections = new ArrayList<>();
    private final List<CategoryData> categories = new ArrayList<>();
    private final List<MiddleMusic> discovery = new ArrayList<>();
    private final List<MusicData> discoverySongs = new ArrayList<>();
    private final List<MusicData> hotSongs = new ArrayList<>();
    private final List<MusicData> collectionSongs = new ArrayList<>();
    private final List<MusicData> localSongs = new ArrayList<>();
    private final List<Object> items = new ArrayList<>();
    private final List<Integer> types = new ArrayList<>();
    private Section.Type selected = Section.Type.DISCOVERY;
    private boolean expanded;
    private boolean songsOnly;
    private String keyword;

    public MusicDataSource(Runnable onChanged) {
        this.onChanged = onChanged;
        sections.add(new Section(Section.Type.DISCOVERY, "Discover"));
        sections.add(new Section(Section.Type.HOT, "Hot"));
        sections.add(new Section(Section.Type.COLLECTION, "Favorites"));
        sections.add(new Section(Section.Type.LOCAL, "Local"));
        rebuild();
    }

    public static String buildSingleKey(int position) {
        return String.valueOf(position);
    }

    public static String buildKey(int position, int index) {
        return position + "_" + index;
    }

    /** The search and category pages list their songs only, without the categories and tabs. */
    public void setSongsOnly(boolean songsOnly) {
        this.songsOnly = songsOnly;
        if (songsOnly) selected = Section.Type.HOT;
        changed();
    }

    public void reset() {
        categories.clear();
        discovery.clear();
        discoverySongs.clear();
        hotSongs.clear();
        collectionSongs.clear();
        localSongs.clear();
        selected = Section.Type.DISCOVERY;
        expanded = false;
        keyword = null;
        changed();
    }

    /** A page of the picker's home data: categories, discovery lists and songs. */
    public void applyTagData(MusicListData data, boolean firstPage) {
        if (data != null) {
            if (firstPage) {
                categories.clear();
                discovery.clear();
                discoverySongs.clear();
            }
            if (data.songTags != null) categories.addAll(data.songTags);
            if (data.middle_song_tag != null) discovery.addAll(data.middle_song_tag);
            if (data.songs != null) discoverySongs.addAll(data.songs);
        }
        changed();
    }

    public void updateRecommendSongs(List<MusicData> songs, boolean firstPage) {
        replace(hotSongs, songs, firstPage);
    }

    public void updateCollectionSongs(MusicListData data, boolean firstPage) {
        replace(collectionSongs, data != null ? data.songs : null, firstPage);
    }

    /** New rows for the selected section. */
    public void updateDisplaySongs(List<MusicData> songs, boolean firstPage) {
        replace(listOf(selected), songs, firstPage);
    }

    public void addLocalSongs(List<MusicData> songs) {
        replace(localSongs, songs, false);
    }

    private void replace(List<MusicData> target, List<MusicData> songs, boolean firstPage) {
        if (firstPage) target.clear();
        if (songs != null) target.addAll(songs);
        changed();
    }

    public boolean hasCollectionSongs() {
        return !collectionSongs.isEmpty();
    }

    public Section.Type getSelectedSectionType() {
        return selected;
    }

    public void selectSection(Section.Type type) {
        selected = type;
        keyword = null;
        changed();
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        changed();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public boolean isCurrentKeyword(String key) {
        return key != null && key.equals(keyword);
    }

    /** The row of the song with this id in the list shown, -1 when it is not shown. */
    public int indexOfSong(String id) {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof MusicData && id != null && id.equals(((MusicData) item).id)) {
                return i;
            }
        }
        return -1;
    }

    /** Marks the song (in every list) as collected or not; the favorites follow. */
    public void updateFavorite(MusicData data, boolean isFavorite) {
        for (List<MusicData> list : new List[]{discoverySongs, hotSongs, collectionSongs, localSongs}) {
            for (MusicData song : list) {
                if (song.id != null && song.id.equals(data.id)) song.is_favorite = isFavorite;
            }
        }
        if (isFavorite) {
            if (indexIn(collectionSongs, data.id) < 0) collectionSongs.add(0, data);
        } else {
            int i = indexIn(collectionSongs, data.id);
            if (i >= 0) collectionSongs.remove(i);
        }
        changed();
    }

    private static int indexIn(List<MusicData> list, String id) {
        for (int i = 0; i < list.size(); i++) {
            if (id != null && id.equals(list.get(i).id)) return i;
        }
        return -1;
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public int getItemViewType(int position) {
        return types.get(position);
    }

    public int getItemCount() {
        return items.size();
    }

    private List<MusicData> listOf(Section.Type type) {
        switch (type) {
            case HOT:
                return hotSongs;
            case COLLECTION:
                return collectionSongs;
            case LOCAL:
                return localSongs;
            default:
                return discoverySongs;
        }
    }

    private void add(Object item, int type) {
        items.add(item);
        types.add(type);
    }

    private void rebuild() {
        items.clear();
        types.clear();
        if (!songsOnly) {
            boolean folded = !expanded && categories.size() > FOLDED_CATEGORIES;
            int shown = folded ? FOLDED_CATEGORIES : categories.size();
            for (int i = 0; i < shown; i++) add(categories.get(i), TYPE_CATEGORY);
            if (folded) {
                CategoryData more = new CategoryData();
                more.name = "更多";
                add(more, TYPE_CATEGORY);
            } else if (expanded && categories.size() > FOLDED_CATEGORIES) {
                add(null, TYPE_SHRINK);
            }
            add(null, TYPE_SPLIT);
            for (Section section : sections) {
                section.selected = section.type == selected;
                add(section, TYPE_SECTION);
            }
            if (selected == Section.Type.DISCOVERY) {
                for (MiddleMusic music : discovery) add(music, TYPE_DISCOVERY);
            }
        }
        List<MusicData> songs = listOf(selected);
        int songType = selected == Section.Type.LOCAL ? TYPE_LOCAL_SONG : TYPE_SONG;
        for (MusicData song : songs) add(song, songType);
        if (songs.isEmpty() && (selected != Section.Type.DISCOVERY || discovery.isEmpty())) add(null, TYPE_EMPTY);
    }

    private void changed() {
        rebuild();
        if (onChanged != null) onChanged.run();
    }
}
