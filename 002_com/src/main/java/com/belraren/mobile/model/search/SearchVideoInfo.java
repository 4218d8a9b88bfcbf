/*
 * One page of video search results holding VideoInfo entries, with total count and has_more flag.
 */
package com.belraren.mobile.model.search;

import com.belraren.mobile.model.video.VideoInfo;

import java.util.List;

public class SearchVideoInfo {
    public long total;
    public boolean has_more;
    public List<VideoInfo> results;

    public SearchVideoInfo() {}

    public SearchVideoInfo(List<VideoInfo> results) {
        this.results = results;
    }
}
