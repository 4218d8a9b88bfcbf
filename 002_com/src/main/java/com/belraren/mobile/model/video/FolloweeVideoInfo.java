/*
 * Tag showing which followed user interacted with a video, with type holding the like, comment or
 * share kind named by the constants.
 */
package com.belraren.mobile.model.video;

import java.io.Serializable;

public class FolloweeVideoInfo implements Serializable {

	@SuppressWarnings("unused") public static final String TYPE_LIKE = "like";
	@SuppressWarnings("unused") public static final String TYPE_COMMENT = "comment";
	@SuppressWarnings("unused") public static final String TYPE_SHARE = "share";

	public String type;
	public String user_id;
	public String nick_name;
}
