/*
 * Serializable interaction counters and flags for a video; VideoInfo.hasGodComment reads
 * god_comment_count from it.
 */
package com.belraren.mobile.model.video;

import java.io.Serializable;

public class MutualInfo implements Serializable {

	private static final long serialVersionUID = -449018953129960764L;

	public String hot_type;

	public long hot_count;

	public long like_count;

	public boolean liked;

	public int commented;

	public int forwarded;

	public boolean favored;

	public long share_count;

	public long comment_count;

	public int god_comment_count;
}
