/*
 * Row model with the same fields as TopicItem but a typed video.
 */
package com.belraren.mobile.ui.topic.item;

import com.belraren.mobile.model.video.VideoInfo;

public class TopicVideoItem {
    public int type;
    public String title;
    public String subtitle;
    public long timestamp;
    public VideoInfo video;
}
