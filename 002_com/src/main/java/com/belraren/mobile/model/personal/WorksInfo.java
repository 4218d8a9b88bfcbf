/*
 * Holds one page of a user's works along with their author. addUserInfo stamps that author onto
 * the recordings, and getRecordings swaps a null list for an empty one.
 */
package com.belraren.mobile.model.personal;

import com.belraren.mobile.model.video.VideoInfo;

import app.log.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品列表
 */
public class WorksInfo {

    public int total; //作品总数
    public boolean has_more;  //是否还有更多作品
    public List<VideoInfo> recordings;
    public UserInfo recording_author;
    public List<VideoInfo> addUserInfo(){
        if(!StringUtils.isEmpty(recordings)) {
            for(int i = 0; i < recordings.size(); i++) {
                // A null author or a null entry is skipped, so existing authors stay; the same
                // list object is returned, not a copy.
                if(recording_author != null && recordings.get(i) != null) {
                    recordings.get(i).recording_author = recording_author;
                }
            }
        }
        return recordings;
    }

    public List<VideoInfo> getRecordings() {
        if (recordings==null){
            recordings=new ArrayList<>();
        }
        return recordings;
    }
}
