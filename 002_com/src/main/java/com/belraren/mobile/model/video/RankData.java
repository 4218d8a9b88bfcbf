/*
 * One ranking with an update time kept as a string and its entries; TYPE_DAILY and TYPE_WEEKLY
 * name the two periods.
 */
package com.belraren.mobile.model.video;

import java.util.List;

public class RankData {

	public static final String TYPE_DAILY = "daily";

	public static final String TYPE_WEEKLY = "weekly";

	public String update_timestamp;

	public List<RankDataContent> content;
}
