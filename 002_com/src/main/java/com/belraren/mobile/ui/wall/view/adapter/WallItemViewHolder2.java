/*
 * Base holder for wall rows that can report the row's rectangle in window coordinates.
 */
package com.belraren.mobile.ui.wall.view.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class WallItemViewHolder2 extends RecyclerView.ViewHolder {
    public WallItemViewHolder2(View itemView) {
        super(itemView);
    }

    public Rect getWindowBounds() {
        int[] location = new int[2];
        itemView.getLocationInWindow(location);

        // The edges add width and height to the window position, e.g. a 300×400 view at (10, 200)
        // gives (10, 200, 310, 600).
        return new Rect(location[0], location[1],
            location[0] + itemView.getWidth(),
            location[1] + itemView.getHeight());
    }
}
