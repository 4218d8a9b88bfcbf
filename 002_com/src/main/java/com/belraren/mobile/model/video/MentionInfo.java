/*
 * Serializable @-mention of a user by user_id, moyin_id and nickname, used by both videos and
 * comments.
 */
package com.belraren.mobile.model.video;

import java.io.Serializable;

public class MentionInfo implements Serializable {

	private static final long serialVersionUID = 4744798402770312917L;

	public String user_id;

	public String moyin_id;

	public String nick_name;
}
