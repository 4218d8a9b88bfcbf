/*
 * Fastjson model for a page of faceu videos, where the annotations map the has_more and
 * recording_info keys onto these fields.
 */
package com.belraren.mobile.model.topic;

import com.alibaba.fastjson.annotation.JSONField;
import com.belraren.mobile.model.video.VideoInfo;

import java.util.List;

public class FaceuInfo {
	@JSONField(name = "has_more")
	public boolean hasMore;
	@JSONField(name = "recording_info")
	public List<VideoInfo> videoInfoList;
}
