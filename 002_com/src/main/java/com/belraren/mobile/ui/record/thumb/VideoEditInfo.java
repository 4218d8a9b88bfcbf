/*
 * Holds one frame thumbnail: the path of its image file and a time value. Serializable lets it be
 * stored or passed as a serialized value.
 */
package com.belraren.mobile.ui.record.thumb;

import java.io.Serializable;

/**
 * 视频缩略帧信息
 */

public class VideoEditInfo implements Serializable {

    public String path;

    public long time;

    @Override
    public String toString() {
        return "VideoEditInfo{" +
                "path='" + path + '\'' +
                ", time='" + time + '\'' +
                '}';
    }
}
