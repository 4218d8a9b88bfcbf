/*
 * Holds one editing draft: recorded segments, stickers, motion filters and a time filter, output
 * and working file paths, cover data, volumes, trim bounds, two background audio slots, topics,
 * description, mentions, club and place. The constructor sets both volumes to full, while the
 * other numbers start at 0 and the references start at null. copy yields an independent instance
 * by way of a JSON round trip.
 */
package com.belraren.mobile.model.record;

import com.alibaba.fastjson.JSON;
import com.belraren.mobile.model.club.ClubInfo;
import com.belraren.mobile.model.place.PlaceInfo;
import com.belraren.mobile.widgets.mention.MentionSpan;

import java.util.ArrayList;
import java.util.List;

public class DraftInfo {
    public String draftId;                                     //草稿id
    public ArrayList<SegInfo> segments;                        //分段视频信息
    public List<StickerInfo> stickers;                         //功能贴纸信息
    public ArrayList<FilterInfo> motionFilters;                //动作滤镜信息
    public FilterInfo timeFilter;                              //时间滤镜信息

    public String finalVideoPath;                              //最终输出文件路径
    public String mergePath;                                   //合并文件路径
    public String coverPath;                                   //封面url
    public long coverTime;                                     //获取封面时间
    public String coverText;                                     //封面上的文字
    public float videoVolume;                                   //视频音量
    public float musicVolume;                                   //伴奏音量
    public long cutStartTime;                                  //剪裁开始时间
    public long cutEndTime;                                    //剪裁结束时间

    public String currentPath;                                 //当前编辑视频的路径

    public BGMInfo bgmInfo, bgmInfo2;                          //背景音乐信息
    public List<TOPInfo> topicInfo;                            //话题标签信息
    public String description;                                 //描述
    public List<MentionSpan> ranges;
    public ClubInfo clubInfo;
    public PlaceInfo placeInfo;
    public boolean isExternalUpload = false;
    public boolean isMatch;

    /**
     * Without these lines both volumes would default to 0.0f and a new draft would be silent; 1.0f
     * is the full-volume starting point.
     */
    public DraftInfo() {
        videoVolume = 1.0f;
        musicVolume = 1.0f;
    }

    /**
     * Serialises this draft to a JSON string and parses it into a new DraftInfo with fastjson.
     * Nested lists and objects are rebuilt rather than shared, so editing the copy leaves the
     * original alone. Only what the JSON round trip carries over survives.
     */
    public DraftInfo copy() {
        return JSON.parseObject(JSON.toJSONString(this), DraftInfo.class);
    }
}
