/*
 * Receives the two choices of the dislike dialog and hands each to the menu listener's fragment
 * through onVideoLike, with type 1 for the video and type 2 for the author, then sends a matching
 * analytics event.
 */
package com.belraren.mobile.ui.video;

import com.belraren.mobile.ui.video.dialog.DislikeDialog;

import app.util.AppAnalytics;

class DislikeListener implements DislikeDialog.DislikeListener {
    final LongPressMenuListener listener;

    DislikeListener(LongPressMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDislikeVideo() {
        listener.fragment.onVideoLike(listener.info, 1);
        new AppAnalytics.EventParamsBuilder().send("home_player_press_panel_dontlike_movietype");
    }

    @Override
    public void onDislikeAuthor() {
        listener.fragment.onVideoLike(listener.info, 2);
        new AppAnalytics.EventParamsBuilder().send("home_player_press_panel_dontlike_author");
    }
}
