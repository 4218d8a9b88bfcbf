/*
 * Gathers search results of every kind in one response, reusing each per-kind result type, plus an
 * overall total and paging flag.
 */
package com.belraren.mobile.model.search;

import com.belraren.mobile.model.video.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchAllInfo {
    /**
     * Lists start empty, so a freshly built instance can be iterated without null checks.
     */
    public List<SearchClubInfo.SearchResultInfo> club = new ArrayList<>();
    public List<SearchUserInfo.SearchResultInfo> user = new ArrayList<>();
    public List<SearchSongInfo.SongResult> song = new ArrayList<>();
    public List<SearchTopicInfo.TopicResult> topic = new ArrayList<>();
    public List<VideoInfo> recording = new ArrayList<>();

    public long total;
    public boolean has_more;
}
