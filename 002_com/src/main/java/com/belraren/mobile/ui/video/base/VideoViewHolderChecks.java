/*
 * Static guards that throw VideoViewHolderException when a video item view is null or when a view
 * holder's position differs from the adapter's.
 */
package com.belraren.mobile.ui.video.base;

import com.belraren.mobile.ui.video.view.VideoItemView;

class VideoViewHolderChecks {

    public static void checkViewNotNull(VideoItemView videoItemView) throws VideoViewHolderException {
        if (videoItemView == null)
            throw new VideoViewHolderException("videoItemView is null");
    }

    public static void checkPositionConsistent(int viewHolderPosition, int adapterPosition) throws VideoViewHolderException {
        if (viewHolderPosition != adapterPosition)
            throw new VideoViewHolderException("position inconsistent");
    }

}
