/*
 * Holds one page of a music listing: songs, category tags, middle tag sections that each carry a
 * page index and their own songs, and a has_more flag. Only CategoryData has logic: it calls a
 * category new when last_create has moved off its -1 default.
 */
package com.belraren.mobile.model.music;

import com.belraren.mobile.model.video.MentionInfo;

import java.util.List;

public class MusicListData {
    public List<MusicData> songs;

    public List<CategoryData> songTags;
    public List<MiddleMusic> middle_song_tag;

    public boolean has_more;

    public static class CategoryData {
        public final static long TIMESTAMP_NOT_ASSIGN = -1;
        public String id;
        public String name;
        public String url;
        public String new_url;
        /**
         * Starts at the sentinel, so a category whose value is never set reads as not new; e.g. 5
         * makes isNewSongCategory true, while -1 keeps it false.
         */
        public long last_create = TIMESTAMP_NOT_ASSIGN;

        public boolean isNewSongCategory() {
            return last_create != TIMESTAMP_NOT_ASSIGN;
        }

    }

    public static class MiddleMusic {
        public String id;
        public String url;
        public String new_url;
        public String name;
        public int pageIndex;
        public List<MusicData> songs;
    }

    public static class MusicData {
        public String id;
        public String name;
        public String cover;
        public String url;
        public String path;
        public String description;
        public List<MentionInfo> mentions;
        public String singer;
        public String singer_id;
        public int duration;
        public int status;
        public long recording_count;
        public boolean is_favorite;
        public boolean isLocalMusic;
    }
}
