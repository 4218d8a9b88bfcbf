/*
 * One page of song search results; each song carries metadata, transcoding state and a tag.
 */
package com.belraren.mobile.model.search;

import java.util.List;

public class SearchSongInfo {
    public long total;
    public boolean has_more;
    public List<SongResult> results;

    /**
     * Leaves results null until set; the other constructor stores the given list directly.
     */
    public SearchSongInfo() {}

    public SearchSongInfo(List<SongResult> results) {
        this.results = results;
    }

    /**
     * One song hit; status is 0 by default, 1 while transcoding and 2 once transcoded, with
     * status_memo as text.
     */
    public static class SongResult {
        public int id;
        public String name;
        public String singer;
        public int singer_id;
        public String url;
        public int duration;   // 时长
        public int status;     // 0默认值,1转码中,2已经转码
        public String status_memo;

        public String description;
        public String cover;
        public int recording_count;
        public int order;
        public boolean is_favorite;
        public int tag_id;
        public String tag_name;

    }
}
