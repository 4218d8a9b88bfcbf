package com.belraren.mobile.ui.wall.view.adapter;

import android.view.View;

/**
 * Adds nothing to WallItemViewHolder2; only passes the item view to it.
 */
public class FeedPlaceholderViewHolder extends WallItemViewHolder2 {
    public FeedPlaceholderViewHolder(View itemView) {
        super(itemView);
    }
}
