/*
 * Tag shown on a video, with display, popup and leaderboard data; compare orders tags by rank and
 * then by leaderboard type priority.
 */
package com.belraren.mobile.model.video;

import java.io.Serializable;

public class TagInfo implements Serializable {
	public static final int LOCATION_HOME = 1;
	public static final int LOCATION_TOPIC_COLLECTION = 2;
	public static final int LOCATION_MUSIC_COLLECTION = 3;
	@SuppressWarnings("unused") public static final int LOCATION_AUTHOR_INCENTIVE = 4;
	public static final int LOCATION_RANKING_LABEL = 5;
	@SuppressWarnings("unused") public static final int LOCATION_RANKING_LABEL_AUTHOR = 6;

	public long id;

	public String tag_name;

	public String image;

	public int location;

	public String leaderboard_type;

	public int rank;

	public String description;

	public String popup_image;

	public String popup_url;

	public int click_event;

	/**
	 * Lower rank sorts first. On a tie, priority decides: equal ranks with types video and food
	 * give 1 - 4 = -3, so video comes first. A null other throws.
	 */
	public int compare(TagInfo other) {
		if (this.rank == other.rank) {
			return LeaderboardType.getPriority(this.leaderboard_type) - LeaderboardType.getPriority(other.leaderboard_type);
		}
		return this.rank - other.rank;
	}

	public static final class LeaderboardType {
		static final String VIDEO = "video";
		static final String TALENT = "talent";
		static final String BEAUTY = "beauty";
		static final String FOOD = "food";

		/**
		 * Matching ignores case. Null or unknown types get 5, so they sort after the four named
		 * types.
		 */
		static int getPriority(String type) {
			if (VIDEO.equalsIgnoreCase(type)) {
				return 1;
			}
			if (BEAUTY.equalsIgnoreCase(type)) {
				return 2;
			}
			if (TALENT.equalsIgnoreCase(type)) {
				return 3;
			}
			if (FOOD.equalsIgnoreCase(type)) {
				return 4;
			}
			return 5;
		}
	}
}
