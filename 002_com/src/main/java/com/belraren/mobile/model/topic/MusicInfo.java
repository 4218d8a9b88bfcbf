/*
 * Music page payload with one song, a page of its videos and paging fields; addSongInfo copies
 * that one song onto each video.
 */
package com.belraren.mobile.model.topic;

import com.belraren.mobile.model.video.SongInfo;
import com.belraren.mobile.model.video.VideoInfo;

import app.log.StringUtils;

import java.util.List;

public class MusicInfo {
	public long total;
	public boolean has_more;
	public SongInfo song_info;
	public List<VideoInfo> recordings_info;

	/**
	 * Changes the list in place and returns the same instance; when StringUtils.isEmpty reports
	 * the list empty it is returned unchanged.
	 */
	public List<VideoInfo> addSongInfo() {
		if (StringUtils.isEmpty(recordings_info)) {
			return recordings_info;
		}
		for (int i = 0; i < recordings_info.size(); i++) {
			// Every entry gets the same SongInfo reference, so editing it through one video
			// changes it for all of them.
			if (song_info != null && recordings_info.get(i) != null) {
				recordings_info.get(i).song_info = song_info;
			}
		}
		return recordings_info;
	}
}
