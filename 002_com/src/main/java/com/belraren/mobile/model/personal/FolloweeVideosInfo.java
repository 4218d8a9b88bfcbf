/*
 * Holds one page of VideoInfo recordings with a total count and has_more flag.
 */
package com.belraren.mobile.model.personal;

import com.belraren.mobile.model.video.VideoInfo;

import java.util.List;

public class FolloweeVideosInfo {
    public boolean has_more;
    public int total;
    public List<VideoInfo> recordings;
}
