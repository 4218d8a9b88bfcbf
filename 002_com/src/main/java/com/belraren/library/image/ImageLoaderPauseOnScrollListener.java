/*
 * Pauses the shared image loader whenever a RecyclerView starts dragging or settling, and resumes
 * it only once scrolling returns to idle.
 */
package com.belraren.library.image;

import androidx.recyclerview.widget.RecyclerView;

public class ImageLoaderPauseOnScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            ImageLoaderHelper.getInstance().resume();
        } else {
            ImageLoaderHelper.getInstance().pause();
        }
    }
}
