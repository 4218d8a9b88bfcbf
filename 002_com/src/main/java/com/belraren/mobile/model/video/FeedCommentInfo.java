/*
 * Serializable comment on a video, with its author, text, like count and mentions. Equality and
 * hashing use only id, so two comments match when their ids match.
 */
package com.belraren.mobile.model.video;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class FeedCommentInfo implements Serializable {

	public String id;

	public String user_id;

	public String avatar;

	public String nick_name;

	public String comment;

	public String recording_id;

	public int favor;

	public List<MentionInfo> mentions;

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Checks for the exact class rather than using instanceof, so a subclass instance never
		// equals a FeedCommentInfo.
		if (obj == null || FeedCommentInfo.class != obj.getClass()) {
			return false;
		}
		FeedCommentInfo info = (FeedCommentInfo) obj;
		// Two comments whose ids are both null count as equal.
		return Objects.equals(id, info.id);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id);
	}
}
