/*
 * A scroll listener that picks the wall item showing the most height inside the visible rect and
 * reports it to an ItemSelectionListener. Each onScrolled reloads the first and last visible
 * positions from the layout access. selectCenterItem then compares the WallItemViewHolder2 items
 * in that range, tells the listener the old FeedVideoViewHolder is paused, and selects the new
 * one. selectItem lets a caller force a position, and reset clears the cached range and the
 * selection. The range is refreshed from the layout access only in onScrolled.
 */
package com.belraren.mobile.ui.wall.callback;

import android.graphics.Rect;

import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.ui.wall.view.WallListAccess;
import com.belraren.mobile.ui.wall.view.adapter.FeedVideoViewHolder;
import com.belraren.mobile.ui.wall.view.adapter.WallItemViewHolder2;

public class CenterItemSelector extends RecyclerView.OnScrollListener {
    private static final int NO_POSITION = -1;

    private ItemSelectionListener listener;

    /**
     * Supplies the visible range, the visible rect and view holders by adapter position.
     */
    private WallListAccess layoutManager;
    private int firstVisible;
    private int lastVisible;
    /**
     * The position last reported as selected, or NO_POSITION (-1) when nothing is selected.
     */
    private int selectedPosition = NO_POSITION;

    public CenterItemSelector(ItemSelectionListener listener, WallListAccess layoutManager) {
        this.listener = listener;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        firstVisible = layoutManager.getFirstVisiblePosition();
        lastVisible = layoutManager.getLastVisiblePosition();

        // Settling frames (state 2) are skipped, and the final pick after a fling comes from
        // onScrollStateChanged once the state is idle.
        int state = recyclerView.getScrollState();
        // idle or dragging
        if (state == 0 || state == 1) {
            selectCenterItem();
        }
    }

    public void selectCenterItem() {
        RecyclerView.ViewHolder bestHolder = null;
        int bestFit = NO_POSITION;
        Rect windowBounds = layoutManager.getVisibleRect();
        // Starts from the current selection, so if no candidate is found the method returns early
        // below. With no selection it starts from firstVisible, and the later reset then runs.
        int lastSelectedPosition = selectedPosition;
        if (selectedPosition == NO_POSITION) {
            lastSelectedPosition = firstVisible;
        }
        for (int i = firstVisible; i <= lastVisible; i++) {
            RecyclerView.ViewHolder holder = layoutManager.findViewHolder(i);
            if (!(holder instanceof WallItemViewHolder2)) {
                continue;
            }
            Rect childBounds = ((WallItemViewHolder2) holder).getWindowBounds();
            // height of the item that lies inside the visible rect
            int visibleHeight = 0;
            // The child starts above the window and ends above its bottom. With window 0..1000, a
            // child at -200..300 counts 300, and one ending above 0 counts 0.
            if (childBounds.top < windowBounds.top && childBounds.bottom < windowBounds.bottom) {
                visibleHeight = childBounds.bottom > windowBounds.top ? childBounds.bottom - windowBounds.top : 0;
            } else if (childBounds.top > windowBounds.top) {
                // The child runs past the window's bottom. With window 0..1000, a child at
                // 800..1400 counts 200, and one starting below 1000 counts 0.
                if (childBounds.bottom > windowBounds.bottom) {
                    visibleHeight = childBounds.top < windowBounds.bottom ? windowBounds.bottom - childBounds.top : 0;
                } else {
                    visibleHeight = Math.abs(childBounds.top - childBounds.bottom);
                }
            } else {
                // Covers a top that equals the window's top, and a child that spans the whole
                // window. In both cases the full child height counts, so a child at -100..1200
                // counts 1300.
                visibleHeight = Math.abs(childBounds.top - childBounds.bottom);
            }
            // bestFit reuses -1 to mean no candidate yet. A later item replaces the best only with
            // a strictly larger height, so on a tie of 400 and 400 the earlier position wins.
            if (bestFit == NO_POSITION || visibleHeight > bestFit) {
                lastSelectedPosition = i;
                bestFit = visibleHeight;
                bestHolder = holder;
            }
        }
        // No callbacks fire while the same item stays best across scroll frames.
        if (selectedPosition == lastSelectedPosition) {
            return;
        }
        // Reset selection state
        if (selectedPosition != NO_POSITION) {
            // The old holder is looked up again by position. If it is gone or is not a
            // FeedVideoViewHolder, it gets no callback; otherwise isPausePlaying is true.
            RecyclerView.ViewHolder lastHolder = layoutManager.findViewHolder(selectedPosition);
            if (lastHolder instanceof FeedVideoViewHolder) {
                listener.onItemStateChanged((FeedVideoViewHolder) lastHolder, true);
            }
        }
        // If the winner is not a FeedVideoViewHolder, or no candidate was found, reset drops the
        // selection and sets the cached range to 0..0.
        if (bestHolder instanceof FeedVideoViewHolder) {
            listener.onItemSelected((FeedVideoViewHolder) bestHolder);
            selectedPosition = lastSelectedPosition;
        } else {
            reset();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // idle
        if (newState == 0) {
            selectCenterItem();
        }
    }

    public void selectItem(int position, boolean isPlayNow) {
        // A position outside the cached range falls back to the current selection, or to
        // firstVisible when there is none. For example, with range 3..6, selection 4 and position
        // 9, the target becomes 4.
        int lastSelectedPosition = position;
        if (position < firstVisible || position > lastVisible) {
            if (selectedPosition != NO_POSITION) {
                lastSelectedPosition = selectedPosition;
            } else {
                lastSelectedPosition = firstVisible;
            }
        }
        // Unlike selectCenterItem, this sends the old holder isPausePlaying false. If the target
        // is the old selection, that holder gets this callback and then the target's callback.
        if (selectedPosition != NO_POSITION) {
            RecyclerView.ViewHolder lastHolder = layoutManager.findViewHolder(selectedPosition);
            if (lastHolder instanceof FeedVideoViewHolder) {
                listener.onItemStateChanged((FeedVideoViewHolder) lastHolder, false);
            }
        }
        RecyclerView.ViewHolder targetHolder = layoutManager.findViewHolder(lastSelectedPosition);

        // With isPlayNow the target is selected; otherwise it only gets a state change with
        // isPausePlaying false.
        if (targetHolder instanceof FeedVideoViewHolder) {
            if (isPlayNow) {
                listener.onItemSelected((FeedVideoViewHolder) targetHolder);
            } else {
                listener.onItemStateChanged((FeedVideoViewHolder) targetHolder, false);
            }
        }
        // Updated even when the target holder is missing or is not a FeedVideoViewHolder.
        selectedPosition = lastSelectedPosition;
    }

    /**
     * The listener is not notified. Until onScrolled refreshes the range, selectCenterItem looks
     * only at position 0.
     */
    public void reset() {
        firstVisible = 0;
        lastVisible = 0;
        selectedPosition = NO_POSITION;
    }
}
