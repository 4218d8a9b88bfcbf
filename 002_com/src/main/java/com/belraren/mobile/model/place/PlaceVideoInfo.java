package com.belraren.mobile.model.place;

import com.belraren.mobile.model.video.VideoInfo;

import java.util.List;

/**
 * Carries a list of VideoInfo recordings, a has_top flag with dynamic and static top cover urls,
 * and a has_more flag.
 */
public class PlaceVideoInfo {
    public List<VideoInfo> recordings_info;
    public boolean has_top;
    public String top_dynamic_cover_url;
    public String top_static_cover_url;
    public boolean has_more;
}
