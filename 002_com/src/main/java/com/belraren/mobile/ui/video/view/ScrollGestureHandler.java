/*
 * Animates the video offset between two gesture states without scrolling the view. The Scroller
 * runs from 0 to plus or minus the playback scale over 500 ms. Each computeScroll frame turns the
 * current X into a 0 to 1 progress value and passes it to host.updateVideoOffset; at 1 it sets the
 * final gesture state and notifies the right nav state. Touch and drag input are ignored, so
 * animations start only from startGesture or onStateChanged.
 */
package com.belraren.mobile.ui.video.view;

import android.view.MotionEvent;
import android.widget.Scroller;

import com.belraren.mobile.ui.video.PlaybackScale;

class ScrollGestureHandler implements GestureHandler {
    private static final String TAG = "ScrollGestureHandler";
    private GestureHost host;
    private Scroller scroller;
    /**
     * Set when progress reaches 1 and cleared only by reset(); until reset is called,
     * computeScroll ignores any later animation.
     */
    private boolean finished;
    public static final int SCROLL_DURATION_MS = 500;
    /**
     * Set on the first frame computeScroll handles, not by startScroll, and cleared at completion;
     * while true, new scrolls and state changes are ignored.
     */
    private boolean animating;
    private ScrollingGesture gesture = ScrollingGesture.NONE;
    private boolean enabled = true;

    public ScrollGestureHandler(GestureHost host) {
        this.host = host;
        scroller = new Scroller(this.host.getView().getContext());
    }


    private void updateOffset(float perc, int pos) {
        host.updateVideoOffset(perc, pos);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event, boolean handled) {
        return false;
    }

    @Override
    public void reset() {
        finished = false;
    }

    @Override
    public void computeScroll() {
        // A zero scale returns early, before it would be used as a divisor.
        int w = PlaybackScale.getInstance().getScale();
        if (w == 0) return;
        if (gesture == ScrollingGesture.NONE) return;
        if (finished) return;

        if (scroller.computeScrollOffset()) {
            host.getView().invalidate();
            animating = true;
            float perc;
            int currX = scroller.getCurrX();
            // LEFT runs currX from 0 to w, so progress is currX / w. RIGHT runs from 0 to -w and
            // is shifted by w, so with w = 1000 and the Scroller at -250, currX is 750 and
            // progress is 0.25. The shifted currX is what the host receives as the position.
            if (gesture == ScrollingGesture.LEFT) {
                perc = (float) currX;
            } else {
                currX += w;
                perc = (float) (w - currX);
            }
            perc = perc / w;
            updateOffset(perc, currX);
            // The exact comparison holds because the Scroller's final X equals its start plus dx,
            // giving currX == w for LEFT and a shifted 0 for RIGHT.
            if (perc == 1) {
                finished = true;
                animating = false;
                GestureState state = gesture == ScrollingGesture.LEFT ? GestureState.RIGHT_NAV_ON : GestureState.VIDEO;
                host.setGestureState(state);

                RightNavState navState = (gesture == ScrollingGesture.LEFT ? RightNavState.OPEN : RightNavState.CLOSE);
                host.notifyRightNavState(navState);
                gesture = ScrollingGesture.NONE;

            }
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void onDrag(float posDelta) {
        //do nothing now
    }

    @Override
    public void startGesture(ScrollingGesture gesture) {
        startScroll(gesture, PlaybackScale.getInstance().getScale());
    }

    private void startScroll(ScrollingGesture gesture, int dx) {
        // NONE and calls made during an animation are ignored. The right nav state is set when the
        // scroll starts, while notifyRightNavState is called only when computeScroll reaches the
        // end.
        if (!animating) {
            if (gesture == ScrollingGesture.LEFT || gesture == ScrollingGesture.RIGHT) {
                int startX = gesture == ScrollingGesture.LEFT ? dx : -dx;
                this.gesture = gesture;
                this.scroller.startScroll(0, 0, startX, 0, SCROLL_DURATION_MS);
                host.getView().invalidate();
                host.setRightNavState(gesture == ScrollingGesture.LEFT ? RightNavState.OPEN : RightNavState.CLOSE);
            }
        }
    }

    @Override
    public void onScrollToPage(GestureProxyLayout.ScrollablePage page) {
        // do nothing now
    }

    @Override
    public boolean isIdle() {
        return !this.animating;
    }

    @Override
    public void onStateChanged(GestureState targetState) {
        // Only the VIDEO to RIGHT_NAV_ON transition and its reverse animate; any other pair of
        // states is ignored.
        if (animating) return;
        ScrollingGesture gesture;
        if (host.getGestureState() == GestureState.VIDEO
                && targetState == GestureState.RIGHT_NAV_ON) {
            gesture = ScrollingGesture.LEFT;
        } else if (host.getGestureState() == GestureState.RIGHT_NAV_ON
                && targetState == GestureState.VIDEO) {
            gesture = ScrollingGesture.RIGHT;
        } else {
            return;
        }
        startScroll(gesture, PlaybackScale.getInstance().getScale());
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
