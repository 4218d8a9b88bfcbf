package com.belraren.mobile.ui.wall.view.adapter;

import android.view.View;

/**
 * Adds nothing to SimpleWallViewHolder; only passes the item view to it.
 */
public class FeedPlaceholderViewHolder extends SimpleWallViewHolder {
    public FeedPlaceholderViewHolder(View itemView) {
        super(itemView);
    }
}
