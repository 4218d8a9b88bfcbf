/*
 * Pairs one user's id, nickname, avatar and moyin_id with that user's list of VideoInfo
 * recordings.
 */
package com.belraren.mobile.model.personal;

import com.belraren.mobile.model.video.VideoInfo;

import java.util.List;

public class FolloweeActivityAndVideoInfo {

    public String user_id;
    public String nick_name;
    public String avatar;
    public String moyin_id;
    public List<VideoInfo> recordings;

}
