package com.belraren.mobile.ui.video;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 使能的时候, 监听是否到边缘
 */
public class EdgeScrollListener extends RecyclerView.OnScrollListener {

    private static final String TAG = "EdgeScrollListener";
    private boolean topEnabled;
    private boolean bottomEnabled;
    private boolean topTriggered;
    private boolean bottomTriggered;
    private EdgeListener listener;

    public EdgeScrollListener(EdgeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // && binds tighter than ||. This skips the work when neither side is enabled or when both
        // have already fired.
        if (!topEnabled && !bottomEnabled || topTriggered && bottomTriggered) {
            super.onScrolled(recyclerView, dx, dy);
            return;
        }
        // Any other layout manager makes this cast throw.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Stops here when getChildCount() returns 0, so nothing fires.
        if (layoutManager.getChildCount() == 0) return;
        int itemCount = layoutManager.getItemCount();
        int lastPos = itemCount - 1;
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();

        // Both sides can fire in the same scroll. Each fires at most once until setTriggered(side,
        // false) or reset.
        if (topEnabled && !topTriggered && first == 0) {
            topTriggered = true;
            listener.onEdgeReached(SlideDirection.BACKWARD);
        }
        // Fires only when findLastVisibleItemPosition() equals getItemCount() minus one.
        if (bottomEnabled && !bottomTriggered && lastPos == last) {
            bottomTriggered = true;
            listener.onEdgeReached(SlideDirection.FORWARD);
        }
    }

    /**
     * Set triggered flag of top or bottom. Once triggered, listener won't been invoked before triggered flag of the
     * side reset to false.
     *
     * @param side      top in {@link SlideDirection#BACKWARD} or bottom in {@link SlideDirection#FORWARD}
     * @param triggered triggered if true or reset if false
     */
    public void setTriggered(int side, boolean triggered) {
        // Values other than BACKWARD or FORWARD are ignored.
        switch (side) {
            case SlideDirection.BACKWARD:
                topTriggered = triggered;
                break;
            case SlideDirection.FORWARD:
                bottomTriggered = triggered;
                break;
            default:
                break;
        }
    }

    /**
     * Start listening top or bottom edge or end listening. Default enabled is false
     *
     * @param side    top in {@link SlideDirection#BACKWARD} or bottom in {@link SlideDirection#FORWARD}
     * @param enabled true if to start listening or false if to end listening
     */
    public void setEnabled(int side, boolean enabled) {
        // Disabling a side leaves its triggered flag as it was. Re-enabling does not re-arm it.
        switch (side) {
            case SlideDirection.BACKWARD:
                topEnabled = enabled;
                break;
            case SlideDirection.FORWARD:
                bottomEnabled = enabled;
                break;
            default:
                break;
        }
    }

    /**
     * Clear all flags
     */
    public void reset() {
        // Enabled flags are cleared too, so nothing fires until setEnabled is called again.
        topEnabled = topTriggered = bottomEnabled = bottomTriggered = false;
    }

    public interface EdgeListener {
        void onEdgeReached(int slideDirection);
    }
}
