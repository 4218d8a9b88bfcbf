/*
 * Holds search results as MusicListData.MusicData songs, with a total count and has_more flag.
 */
package com.belraren.mobile.model.music;

import java.util.List;

public class MusicSearchData {
    public List<MusicListData.MusicData> results;
    public int total;
    public boolean has_more;
}
