/*
 * Callbacks from CenterItemSelector: one for the holder just chosen, and one reporting a holder's
 * state with a pause flag.
 */
package com.belraren.mobile.ui.wall.callback;

import androidx.annotation.NonNull;

import com.belraren.mobile.ui.wall.view.adapter.FeedVideoViewHolder;

public interface ItemSelectionListener {
    void onItemSelected(@NonNull FeedVideoViewHolder holder);

    void onItemStateChanged(FeedVideoViewHolder holder, boolean isPausePlaying);
}
