/*
 * Snapshot of a video list. It is either a type marker for error or loading, or a normal state
 * with items, a next-page flag and an optional index. The index uses -1 as an unassigned sentinel,
 * which hasIndex checks. Page, category, category list, a first-sent flag and a one-way
 * reset-position flag are set after construction.
 */
package com.belraren.mobile.model.video;

import com.belraren.mobile.model.tour.RecordingTemplateInfo;

import java.util.List;

public class VideoListState {

	private static final int INDEX_NOT_ASSIGNED = -1;

	public static int PAGE_NOT_FOUND = -1;

	public static final int TYPE_ERROR = -1;

	public static final int TYPE_LOADING = 0;

	public static final int TYPE_NORMAL = 1;

	private int type = TYPE_NORMAL;
	private List<VideoInfo> videoItems;
	private boolean hasNextPage;
	private int page;
	private int index = INDEX_NOT_ASSIGNED;

	private boolean isFirstSent = false;

	private boolean shouldResetPosition;

	private int category;

	private List<RecordingTemplateInfo.VideoTemplateCategory> categoryList;

	/**
	 * Builds a TYPE_NORMAL state; passing -1 as index leaves it unassigned.
	 */
	public VideoListState(List<VideoInfo> videoItems, boolean hasNextPage, int index) {
		this.videoItems = videoItems;
		this.hasNextPage = hasNextPage;
		this.shouldResetPosition = false;
		this.index = index;
	}

	/**
	 * Type-only state: items stay null and the index stays unassigned.
	 */
	public VideoListState(int type) {
		this.type = type;
	}

	public int getCategory() {
		return this.category;
	}

	public List<RecordingTemplateInfo.VideoTemplateCategory> getCategoryList() {
		return this.categoryList;
	}

	public int getIndex() {
		return index;
	}

	public int getPage() {
		return page;
	}

	public int getType() {
		return type;
	}

	public List<VideoInfo> getVideoItems() {
		return videoItems;
	}

	public boolean hasIndex() {
		return index != INDEX_NOT_ASSIGNED;
	}

	public boolean hasNextPage() {
		return hasNextPage;
	}

	public boolean isFirstSent() {
		return isFirstSent;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setCategoryList(List<RecordingTemplateInfo.VideoTemplateCategory> categoryList) {
		this.categoryList = categoryList;
	}

	public void setFirstSent(boolean firstSent) {
		isFirstSent = firstSent;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setIndexNotAssigned() {
		this.index = INDEX_NOT_ASSIGNED;
	}

	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * The flag can only be turned on here; a new instance is needed to have it false again.
	 */
	public void setShouldResetPosition() {
		this.shouldResetPosition = true;
	}

	public boolean shouldResetPosition() {
		return shouldResetPosition;
	}
}
