/*
 * Plain data holder for a video's interaction counters and the current viewer's like, favorite and
 * follow flags. Its fields are public and mutable, use snake_case names, and are summarized by
 * toString.
 */
package com.belraren.mobile.model.video;

public class VideoInteractionInfo {
		public String recording_id;
		public long like_count;
		public long comment_count;
		public long share_count;
		public long god_comment_count;
		public boolean liked;
		public boolean favored;
		public boolean followed;
		public long view_count;
		
		@Override
		public String toString() {
			return "VideoInteractionInfo{" +
					"recording_id='" + recording_id + '\'' +
					", like_count=" + like_count +
					", comment_count=" + comment_count +
					", share_count=" + share_count +
					", god_comment_count=" + god_comment_count +
					", liked=" + liked +
					", favored=" + favored +
					", followed=" + followed +
					'}';
		}
}
