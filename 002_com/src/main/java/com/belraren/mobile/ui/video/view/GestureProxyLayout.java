package com.belraren.mobile.ui.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.belraren.mobile.ui.video.base.BaseVideoFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The container of the home video page and the author's personal page beside it. Horizontal
 * drags move between the two pages (PagedGestureHandler); the right-side works panel opens and
 * closes through ScrollGestureHandler. Listeners hear of gestures, scroll positions and state
 * changes.
 */
public class GestureProxyLayout extends FrameLayout implements GestureHost {

    /** The pages the layout can scroll to. */
    public enum ScrollablePage {
        VIDEO, PERSONAL
    }

    /** The pages by index, as ProfileFragment names them. */
    public enum Index {
        VIDEO, PERSONAL
    }

    /**
     * Callbacks of the gesture layout. Every method has an empty default, since each page uses a
     * few of them; the scroll position is given under each name the pages use.
     */
    public interface GestureListener {
        default void onAttach2(GestureProxyLayout layout) { }

        default void setGestureLayout(GestureProxyLayout layout) { }

        default void onGesture(ScrollingGesture gesture) { }

        default boolean dispatchTouchEvent(MotionEvent event) { return false; }

        default void onHorizontalScroll(int position) { }

        default void onScrollChanged(int position) { }

        default void onPageScrolled(int position) { }

        default void onScrollPosition(int position) { }

        default void onTabChanged2(int position) { }

        default void onScrollEnd() { }

        default void onActivated() { }

        default void onPageStateChanged(int state) { }

        default void onReset() { }

        default void onRightNavRequested(RightNavState state) { }

        default void onRightNavStateChanged2(RightNavState state) { }

        default void onRightNavOffset(float offset, int position) { }
    }

    /** The listener interface ProfileFragment implements; the same callbacks. */
    public interface GestureLayoutListener extends GestureListener {
    }

    private final List<GestureListener> listeners = new ArrayList<>();
    private PagedGestureHandler pagedHandler;
    private ScrollGestureHandler scrollHandler;
    private GestureState gestureState = GestureState.VIDEO;
    private RightNavState rightNavState = RightNavState.CLOSE;
    private BaseVideoFragment videoPage;
    private boolean touchEnabled = true;
    private boolean interceptEnabled = true;
    private boolean locked;
    private boolean gesturesLocked;
    private boolean verticalLocked;
    private boolean rightNavEnabled = true;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private boolean draggingHorizontal;
    private boolean gestureReported;
    private int scrollPosition;

    public GestureProxyLayout(Context context) {
        this(context, null);
    }

    public GestureProxyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pagedHandler = new PagedGestureHandler(this);
        scrollHandler = new ScrollGestureHandler(this);
    }

    /**
     * The pages lie side by side: the first child (the video page) at the left edge, the next
     * (the personal page) one width to its right, where the paged scroll brings it.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int height = bottom - top;
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // each page is as wide as it measured (one screen), the next one starts at its right edge
            int width = child.getMeasuredWidth();
            child.layout(x, 0, x + width, height);
            x += width;
        }
    }

    public void addListener(GestureListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        listener.onAttach2(this);
        listener.setGestureLayout(this);
    }

    public void removeListener(GestureListener listener) {
        listeners.remove(listener);
    }

    /** Registers the video page, which listens to the layout in place of any shown before. */
    public void showPage(BaseVideoFragment fragment) {
        if (videoPage != fragment) {
            removeListener(videoPage);
        }
        videoPage = fragment;
        addListener(fragment);
    }

    public void showPage(ScrollablePage page) {
        if (page == ScrollablePage.PERSONAL) {
            switchState(GestureState.PROFILE);
        } else {
            switchState(GestureState.VIDEO);
        }
    }

    public void switchTo(Index index) {
        showPage(index == Index.PERSONAL ? ScrollablePage.PERSONAL : ScrollablePage.VIDEO);
    }

    /**
     * Moves to the given state: VIDEO and PROFILE scroll the pages, RIGHT_NAV_ON and back animate
     * the right panel.
     */
    public void switchState(GestureState target) {
        if (target == gestureState) {
            return;
        }
        if (target == GestureState.PROFILE) {
            pagedHandler.onStateChanged(target);
            gestureState = GestureState.PROFILE;
        } else if (gestureState == GestureState.PROFILE) {
            pagedHandler.onScrollToPage(ScrollablePage.VIDEO);
            gestureState = GestureState.VIDEO;
            if (target == GestureState.RIGHT_NAV_ON) {
                scrollHandler.reset();
                scrollHandler.onStateChanged(target);
            }
        } else {
            scrollHandler.reset();
            scrollHandler.onStateChanged(target);
        }
    }

    /**
     * Returns to the video page. Gives false when the video page is already shown, so the caller
     * can handle back itself.
     */
    public boolean scrollToVideo() {
        if (gestureState == GestureState.VIDEO) {
            return false;
        }
        switchState(GestureState.VIDEO);
        return true;
    }

    public boolean isProfileState() {
        return gestureState == GestureState.PROFILE;
    }

    public boolean isNavShowing() {
        return gestureState == GestureState.RIGHT_NAV_ON;
    }

    public void hideNav() {
        if (isNavShowing()) {
            switchState(GestureState.VIDEO);
        }
    }

    public boolean isNavEnabled() {
        return rightNavEnabled;
    }

    public void setEnableRightNav(boolean enabled) {
        rightNavEnabled = enabled;
    }

    /** The personal page is reachable when the video page is registered and gestures are free. */
    public boolean isPersonalPageAvailable() {
        return videoPage != null && !locked && !gesturesLocked && pagedHandler.isEnabled();
    }

    public void lock() {
        locked = true;
    }

    public void unlock() {
        locked = false;
    }

    public void lockGestures() {
        gesturesLocked = true;
    }

    public void unlockGestures() {
        gesturesLocked = false;
    }

    public void lockVertical() {
        verticalLocked = true;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setInterceptEnabled(boolean enabled) {
        interceptEnabled = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!touchEnabled) {
            return false;
        }
        if (verticalLocked && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                draggingHorizontal = false;
                gestureReported = false;
                for (GestureListener listener : new ArrayList<>(listeners)) {
                    if (listener.dispatchTouchEvent(ev)) {
                        gestureReported = true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (gestureReported) {
                    break;
                }
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    gestureReported = true;
                    dispatchGesture(dx < 0 ? ScrollingGesture.LEFT : ScrollingGesture.RIGHT);
                    if (interceptEnabled && !locked && !gesturesLocked && isHorizontalDragAllowed(dx)) {
                        draggingHorizontal = true;
                        lastX = ev.getX();
                        if (dx < 0) {
                            pagedHandler.startGesture(ScrollingGesture.LEFT);
                        }
                        return true;
                    }
                } else if (Math.abs(dy) > touchSlop) {
                    gestureReported = true;
                    dispatchGesture(dy < 0 ? ScrollingGesture.UP : ScrollingGesture.DOWN);
                }
                break;
            default:
                break;
        }
        return false;
    }

    private boolean isHorizontalDragAllowed(float dx) {
        if (gestureState == GestureState.RIGHT_NAV_ON) {
            return false;
        }
        if (gestureState == GestureState.PROFILE) {
            return dx > 0;
        }
        return dx < 0 && isPersonalPageAvailable();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!draggingHorizontal) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                pagedHandler.onTouchEvent(event, true);
                pagedHandler.onDrag(lastX - event.getX());
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                draggingHorizontal = false;
                pagedHandler.onTouchEvent(event, true);
                return true;
            default:
                return true;
        }
    }

    @Override
    public void computeScroll() {
        pagedHandler.computeScroll();
        scrollHandler.computeScroll();
    }

    private void dispatchGesture(ScrollingGesture gesture) {
        for (GestureListener listener : new ArrayList<>(listeners)) {
            listener.onGesture(gesture);
        }
    }

    public GestureState getGestureState() {
        return gestureState;
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    @Override
    public void updateScrollPosition(int scrollX) {
        scrollPosition = scrollX;
        for (GestureListener listener : new ArrayList<>(listeners)) {
            listener.onHorizontalScroll(scrollX);
            listener.onScrollChanged(scrollX);
            listener.onPageScrolled(scrollX);
            listener.onScrollPosition(scrollX);
            listener.onTabChanged2(scrollX);
        }
    }

    @Override
    public void setGestureState(GestureState state) {
        gestureState = state;
    }

    @Override
    public void setRightNavState(RightNavState state) {
        rightNavState = state;
        for (GestureListener listener : new ArrayList<>(listeners)) {
            listener.onRightNavRequested(state);
        }
    }

    @Override
    public boolean isAnimating() {
        return !scrollHandler.isIdle();
    }

    @Override
    public void onPageSettled() {
        for (GestureListener listener : new ArrayList<>(listeners)) {
            listener.onScrollEnd();
            listener.onActivated();
            listener.onPageStateChanged(gestureState.ordinal());
        }
    }

    /**
     * The paged handler reports the page it settles on. On the profile side the state becomes
     * PROFILE; on the video side it is the video page, or the open right panel.
     */
    @Override
    public void notifyGestureState(GestureState state) {
        if (state == GestureState.PROFILE) {
            gestureState = GestureState.PROFILE;
        } else {
            gestureState = rightNavState == RightNavState.OPEN ? GestureState.RIGHT_NAV_ON : GestureState.VIDEO;
        }
    }

    @Override
    public void notifyRightNavState(RightNavState state) {
        for (GestureListener listener : new ArrayList<>(listeners)) {
            listener.onRightNavStateChanged2(state);
        }
    }

    @Override
    public void updateVideoOffset(float xOffset, int pos) {
        for (GestureListener listener : new ArrayList<>(listeners)) {
            listener.onRightNavOffset(xOffset, pos);
        }
    }

    @Override
    public View getView() {
        return this;
    }
}
