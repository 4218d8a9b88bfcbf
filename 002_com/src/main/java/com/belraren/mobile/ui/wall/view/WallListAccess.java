/*
 * Lets callers query a list's visible area and position range, and find view holders by position.
 */
package com.belraren.mobile.ui.wall.view;

import android.graphics.Rect;

import androidx.recyclerview.widget.RecyclerView;

public interface WallListAccess {
    Rect getVisibleRect();
    int getFirstVisiblePosition();
    int getLastVisiblePosition();

    RecyclerView.ViewHolder findViewHolder(int position);
}
