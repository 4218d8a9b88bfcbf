package com.belraren.mobile.ui.video;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.belraren.mobile.ui.video.base.BaseVideoActivity;
import com.belraren.mobile.ui.video.base.BaseVideoFragment;

/**
 * The video player screen outside the home page. It plays what the caller put in
 * VideoDataSource before opening it (NavigationUtils.navigateToVideo, UriRouter links).
 */
public class VideoActivity extends BaseVideoActivity {

    /** Refuses only when there is nothing to start from: no context or a finishing activity. */
    public static boolean canStart(Context context) {
        return context != null && !(context instanceof Activity && ((Activity) context).isFinishing());
    }

    @Override
    @NonNull
    protected BaseVideoFragment createVideoFragment() {
        return new VideoPlayerFragment();
    }
}
