package com.belraren.mobile.model.club;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 置顶状态
 */
@Retention(RetentionPolicy.SOURCE)
public @interface StoryOnTopType {

    /**
     * 不属于任何的置顶状态
     */
    int NONE = 0;

    /**
     * 是置顶视频
     */
    int VIDEO = 1;

    /**
     * 是置顶公告
     */
    int ANNOUNCEMENT = 2;

}
