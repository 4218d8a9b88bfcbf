/*
 * Holds one page of feed VideoInfo recordings, a has_more flag and flags for whether friends and
 * followees exist.
 */
package com.belraren.mobile.model.personal;

import com.belraren.mobile.model.video.VideoInfo;

import java.util.List;

public class FeedListData {
    public List<VideoInfo> recordings;

    public boolean has_more;

    public boolean has_friend;
    public boolean has_followee;
}
