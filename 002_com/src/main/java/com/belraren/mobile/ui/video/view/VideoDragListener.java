/*
 * Callbacks for a view drag with its x and y deltas, a change of current video, and a reset.
 */
package com.belraren.mobile.ui.video.view;

import android.view.View;

import com.belraren.mobile.model.video.VideoInfo;

public interface VideoDragListener {

    void onViewDragged(View view, float dx, float dy);

    void onVideoChanged(int videoId, VideoInfo videoInfo);

    void onReset();
}
