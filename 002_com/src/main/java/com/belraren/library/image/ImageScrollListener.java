/*
 * Pauses the shared image loader while the list moves and resumes it when scrolling stops;
 * ImageLoaderHelper.init must have run first.
 */
package com.belraren.library.image;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表滑动时暂停图片加载，停止滑动后恢复。
 */

public class ImageScrollListener extends RecyclerView.OnScrollListener {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // 0: 滑动已停止
        if (newState == 0) {
            ImageLoaderHelper.getLoader().resume();
        } else {
            ImageLoaderHelper.getLoader().pause();
        }
    }


}
