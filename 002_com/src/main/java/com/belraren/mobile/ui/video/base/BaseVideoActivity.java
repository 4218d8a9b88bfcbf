package com.belraren.mobile.ui.video.base;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belraren.mobile.ui.BaseActivity;
import com.belraren.mobile.ui.video.view.GestureProxyLayout;
import com.belraren.shortvideo.R;

/**
 * A full-screen activity that hosts one video fragment, supplied by the subclass.
 */
public abstract class BaseVideoActivity extends BaseActivity {

    @NonNull
    protected abstract BaseVideoFragment createVideoFragment();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the player page below, the panels it opens (R.id.fragment_container) above it
        setContentView(R.layout.activity_video);
        if (savedInstanceState == null) {
            BaseVideoFragment fragment = createVideoFragment();
            // the page's gestures (vertical lock, the author's profile swipe) go through the gesture layout
            GestureProxyLayout gestureLayout = findViewById(R.id.gesture_view);
            gestureLayout.showPage(fragment);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.video_fragment_host, fragment)
                    .commit();
        } else {
            Fragment restored = getSupportFragmentManager().findFragmentById(R.id.video_fragment_host);
            if (restored instanceof BaseVideoFragment) {
                GestureProxyLayout gestureLayout = findViewById(R.id.gesture_view);
                gestureLayout.showPage((BaseVideoFragment) restored);
            }
        }
    }
}
