/*
 * Page-level callbacks for mute, item clicks, video selection, lifecycle start, stop and resume,
 * and refresh.
 */
package com.belraren.mobile.ui.video.view;

import androidx.annotation.NonNull;

import com.belraren.mobile.model.video.VideoInfo;

public interface VideoPageListener {

    void setMuted(boolean mute);

    void onItemClick(@NonNull VideoInfo videoInfo, @NonNull VideoItemView itemView, int pos);

    void onVideoSelected(int pos, VideoInfo videoInfo);

    void onStart();

    void onStop3();

    void onResume3();

    void onRefresh2();
}
