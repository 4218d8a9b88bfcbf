/*
 * Shows the follow suggestions full screen by giving the widget a bare FrameLayout, where it
 * builds its own list, then starts the first load at once.
 */
package com.belraren.mobile.ui.recommend;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.belraren.mobile.ui.BaseActivity;

/**
 * Host of the recommended users to follow (NavigationUtils.navigateToRecommendFollow): the existing
 * RecommendFollowWidget on a plain container.
 */
public class RecommendFollowActivity extends BaseActivity {

    private RecommendFollowWidget widget;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        setContentView(root);
        widget = new RecommendFollowWidget(root);
        widget.loadIfEmpty();
    }

    @Override
    protected void onDestroy() {
        // Ends the widget's pending requests before the activity goes.
        widget.release();
        super.onDestroy();
    }
}
