package com.belraren.mobile.ui.personal;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Sent back when a work can't be pinned yet: the user's counts the pin condition is checked against.
 */
public class UserStats {
    @JSONField(name = "recording_count")
    public int recordingCount;
    @JSONField(name = "like_count")
    public int likeCount;
    @JSONField(name = "follow_count")
    public int followCount;
}
