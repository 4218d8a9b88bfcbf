package com.belraren.mobile.model.club;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 内容类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface StoryType {

    /**
     * 视频
     */
    int VIDEO = 0;

    /**
     * 图片
     */
    int IMAGE = 1;

    /**
     * 纯文本
     */
    int TEXT = 2;

}
