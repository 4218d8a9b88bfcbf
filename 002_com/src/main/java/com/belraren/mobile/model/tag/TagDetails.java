/*
 * Tag detail header: the tag itself, its video count and the pinned author's user info.
 */
package com.belraren.mobile.model.tag;

import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.model.video.TagInfo;

public class TagDetails {
    public TagInfo video_tag;       // 标签信息
    public int recording_amount;    // 视频总数
    public UserInfo author;         // 置顶作者信息
}
