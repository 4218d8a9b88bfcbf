/*
 * Gives each list row 4dp of space below it, converted to pixels on each call. The exception is
 * the last row when its holder is a HiddenItemHolder, which gets none.
 */
package com.belraren.mobile.ui.video;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DensityUtils;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Context context = view.getContext();
        // With no context or no items, the offsets are left as they came in.
        if (context == null) {
            return;
        }

        int count = state.getItemCount();
        if (count == 0) {
            return;
        }

        int spacing = DensityUtils.dpToPx(4.0F, context);
        if (parent.getChildAdapterPosition(view) == count - 1
                && parent.getChildViewHolder(view) instanceof HiddenItemHolder) {
            spacing = 0;
        }
        outRect.set(0, 0, 0, spacing);
    }
}
