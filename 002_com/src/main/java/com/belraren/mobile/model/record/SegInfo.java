package com.belraren.mobile.model.record;

/**
 * One recorded segment, with its file path, duration, numeric id and faceUId string.
 */
public class SegInfo {
    public String path;             //分段视频路径
    public long duration;           //分段视频时长
    public int id;                  //分段视频ID
    public String faceUId;                  // 分段face的UID
}
