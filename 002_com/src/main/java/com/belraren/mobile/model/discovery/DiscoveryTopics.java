/*
 * Holds one discovery topic: its total, topic info, banner and recordings, from which
 * convertHotSpotData picks a single video.
 */
package com.belraren.mobile.model.discovery;

import com.belraren.mobile.model.topic.TopicItemInfo;
import com.belraren.mobile.model.video.VideoInfo;

import java.util.List;

public class DiscoveryTopics {
    public long total;
    public TopicItemInfo topic_info;
    public List<VideoInfo> recordings_info;
    public BannerItem banner;

}
