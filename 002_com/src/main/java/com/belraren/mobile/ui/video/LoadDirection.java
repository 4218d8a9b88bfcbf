/*
 * Source-retained int constants for where a loaded page goes; VideoPresenter also uses them to
 * pick its anchor video and swaps PREVIOUS and NEXT before calling the repository.
 */
package com.belraren.mobile.ui.video;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 视频列表的加载方向：0 为整个列表刷新，-1 为新视频添加到列表头部，1 为新视频添加到列表尾部
 */
@IntDef({ LoadDirection.PREVIOUS, LoadDirection.NONE, LoadDirection.NEXT })
@Retention(RetentionPolicy.SOURCE)
public @interface LoadDirection {
    int PREVIOUS = -1;
    int NONE = 0;
    int NEXT = 1;
}
