/*
 * Page of template videos together with category tabs and a has_more flag; VideoListState stores
 * the category list.
 */
package com.belraren.mobile.model.tour;

import com.belraren.mobile.model.video.VideoInfo;

import java.util.List;

public class RecordingTemplateInfo {
	public boolean has_more;
	public List<VideoTemplateCategory> template_category;
	public List<VideoInfo> recordings;

	public static class VideoTemplateCategory {
		public int id;
		public String title;
	}
}
