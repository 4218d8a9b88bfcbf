/*
 * View holder for a suggestion row; it wraps the row's v_follow_list container in a
 * RecommendFollowWidget.
 */
package com.belraren.mobile.ui.feed.view;

import android.view.View;
import android.view.ViewGroup;

import com.belraren.mobile.ui.recommend.RecommendFollowWidget;
import com.belraren.mobile.ui.wall.view.adapter.WallItemViewHolder2;
import com.belraren.shortvideo.R;

public class SuggestViewHolder extends WallItemViewHolder2 {
    private static final String TAG = "SuggestViewHolder";
    private ViewGroup followListView;
    private RecommendFollowWidget suggestHelper;

    public SuggestViewHolder(View itemView) {
        super(itemView);
        followListView = itemView.findViewById(R.id.v_follow_list);
        suggestHelper = new RecommendFollowWidget(followListView);
    }

    public void refreshSuggestion() {
        // Called on each bind. When loadIfEmpty returns false, the existing suggestions drop users
        // now followed and are redrawn.
        if (!suggestHelper.loadIfEmpty()) {
            suggestHelper.removeFollowedUsers();
            suggestHelper.refreshViews();
        }
    }
}
