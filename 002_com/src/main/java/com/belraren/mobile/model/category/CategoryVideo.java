/*
 * One batch of VideoInfo recordings, with has_more telling whether more can be fetched.
 */
package com.belraren.mobile.model.category;

import com.belraren.mobile.model.video.VideoInfo;

import java.util.List;

public class CategoryVideo {
    public List<VideoInfo> recordings;
    public boolean has_more;
}
