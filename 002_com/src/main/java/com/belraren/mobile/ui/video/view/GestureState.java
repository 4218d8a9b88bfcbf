package com.belraren.mobile.ui.video.view;

/**
 * What the player page's gestures are driving: the video pager, the open right-side works
 * panel, or the author's profile page.
 */
public enum GestureState {
    VIDEO, RIGHT_NAV_ON, PROFILE
}
