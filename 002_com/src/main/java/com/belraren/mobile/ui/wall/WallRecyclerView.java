/*
 * A RecyclerView that detects long presses on its items and reports the pressed child's adapter
 * position to a LongPressListener. Every constructor sets up a GestureDetector and adds an
 * item-touch listener. That listener passes the events it sees to the detector without consuming
 * them, and only the detector's long-press callback acts on them. If no listener is set, long
 * presses are detected but ignored.
 */
package com.belraren.mobile.ui.wall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class WallRecyclerView extends RecyclerView {
    /**
     * Built in initGestures, which every constructor calls, so it exists before the first touch
     * arrives.
     */
    private GestureDetector gestureDetector;
    private LongPressListener longPressListener;

    public WallRecyclerView(Context context) {
        super(context);
        initGestures(context);
    }

    public WallRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initGestures(context);
    }

    public WallRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGestures(context);
    }

    /**
     * The listener may be set or replaced at any time, and null turns long-press reporting off.
     */
    public void setLongPressListener(LongPressListener longPressListener) {
        this.longPressListener = longPressListener;
    }

    private void initGestures(Context context) {
        gestureDetector = new GestureDetector(context, createGestureListener());
        addOnItemTouchListener(createTouchListener());

    }

    private RecyclerView.OnItemTouchListener createTouchListener() {
        return new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                gestureDetector.onTouchEvent(e);
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        };
    }

    private GestureDetector.OnGestureListener createGestureListener() {
        return new GestureDetector.OnGestureListener() {
            // Only onLongPress below does any work; every other callback returns false or does
            // nothing.
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longPressListener == null) {
                    return;
                }
                // The press coordinates are in this view's space, so a press that falls between
                // items finds no child and is ignored.
                View item = findChildViewUnder(e.getX(), e.getY());
                if (item == null) {
                    return;
                }
                // This can be RecyclerView.NO_POSITION (-1) when the child has no adapter
                // position, and that value is forwarded as it is.
                int pos = getChildAdapterPosition(item);
                longPressListener.onItemLongPress(pos);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        };
    }

    /**
     * Receives the adapter position of the child that was long-pressed.
     */
    public interface LongPressListener {
        void onItemLongPress(int pos);
    }
}
