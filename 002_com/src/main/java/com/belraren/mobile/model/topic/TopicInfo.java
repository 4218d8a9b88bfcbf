/*
 * Topic page payload with paging fields. addTopicInfo stamps the shared topic onto each video, and
 * setTopicInfo supplies a fallback topic that holds only an id.
 */
package com.belraren.mobile.model.topic;

import com.belraren.mobile.model.video.VideoInfo;

import app.log.StringUtils;

import java.util.List;

public class TopicInfo {
	public long total;
	public boolean has_more;
	public TopicItemInfo topic_info;
	public List<VideoInfo> recordings_info;

	/**
	 * Returns the same list after pointing each non-null entry's topic_info at this one instance;
	 * it changes nothing while topic_info is null.
	 */
	public List<VideoInfo> addTopicInfo() {
		if (StringUtils.isEmpty(recordings_info)) {
			return recordings_info;
		}
		for (int i = 0; i < recordings_info.size(); i++) {
			if (topic_info != null && recordings_info.get(i) != null) {
				recordings_info.get(i).topic_info = topic_info;
			}
		}
		return recordings_info;
	}

	/**
	 * Only fills in a missing topic, so an existing topic keeps its own id even when tagId
	 * differs.
	 */
	public void setTopicInfo(long tagId) {
		if (topic_info == null) {
			topic_info = new TopicItemInfo();
			topic_info.id = tagId;
		}
	}
}
