/*
 * Live-room push data for a user. isAvailable checks that push_protocol is non-empty, and
 * getLangPushData wraps that protocol into a JSON message naming an Android activity. The setters
 * fill the three private fields one by one.
 */
package com.belraren.mobile.model.video;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import app.log.StringUtils;

import java.io.Serializable;

public class JalmeViaInfo implements Serializable {

	private String push_protocol;

	private String im_open_id;

	private String pfid;

	public String getImOpenId() {
		return im_open_id;
	}

	/**
	 * Returns an empty string when the data is unavailable or when any step throws, such as
	 * push_protocol not being a JSON object. Otherwise the parsed protocol gets from set to "400"
	 * and is nested under param_android.
	 */
	public String getLangPushData() {
		String ret = "";
		try {
			if (isAvailable()) {
				JSONObject push = new JSONObject();
				push.put("link_android", "com.belraren.lang.ui.activity.room.LiveRoomActivity");
				JSONObject param = JSON.parseObject(push_protocol);
				// Overwrites any from key that the protocol already holds.
				param.put("from", "400");
				push.put("param_android", param);
				ret = push.toJSONString();
			}
		} catch (Exception ignore) {
		}
		return ret;
	}

	public String getPfid() {
		return pfid;
	}

	public String getPushProtocol() {
		return push_protocol;
	}

	public boolean isAvailable() {
		return !StringUtils.isEmpty(push_protocol);
	}

	public void setImOpenId(String im_open_id) {
		this.im_open_id = im_open_id;
	}

	public void setPfid(String pfid) {
		this.pfid = pfid;
	}

	public void setPushProtocol(String push_protocol) {
		this.push_protocol = push_protocol;
	}
}
