/*
 * Stretches the last list item while the user keeps dragging left past the end of a horizontal
 * list, then scrolls it back and may fire a callback. The view watches its own item touches: while
 * the last adapter position is visible, each move widens the item's R.id.linearlayout child by 0.3
 * of the finger travel and records whether the width reached the threshold. A scroll listener
 * tracks the last visible position and, when scrolling goes idle there, scrolls back, restores the
 * saved width and calls OnScrollBackListener if the threshold was reached. Only the two-argument
 * constructor registers these listeners.
 */
package com.belraren.mobile.widgets.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.widgets.recycler.holder.AdapterViewHolder;
import com.belraren.mobile.widgets.recycler.holder.RootViewHolder;
import com.belraren.shortvideo.R;

import app.log.ExecutorUtils;
import app.util.ScreenMetrics;

/**
 * 列表末尾item的拉伸处理类
 */

public class CustomRecyclerView extends RecyclerView implements RecyclerView.OnItemTouchListener {

    /**
     * Last visible adapter position, refreshed by onScrolled; the touch and idle logic act only
     * when it equals the last adapter position.
     */
    private int currentPosition;
    private LinearLayout lastItemLayout;
    private RecyclerView.ViewHolder lastViewHolder;
    private View lastItemView;
    private int lastItemWidth;
    private double scale;
    private OnScrollBackListener listener;

    /**
     * 屏幕宽度
     */
    private int screenWidth;
    /**
     * 过渡状态 0为起始状态
     */
    private int state = 0;
    /**
     * 释放状态
     */
    private final static int STATE_PENDING_SNAP = 1;
    /**
     * 拉伸宽度阈值
     */
    private int upMoveWidth = 90;
    /**
     * 可拉伸的最大宽度
     */
    private final static int MAX_DRAG_WIDTH = 150;
    /**
     * 重置状态
     */
    private final static int STATE_IDLE = 0;
    /**
     * Raw X of the previous touch event in the gesture; compared with moveX to get drag direction
     * and distance.
     */
    private float previousX;
    private int moveX;

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initScreenWidth();
        setOnScrollListener();
        addOnItemTouchListener(this);
    }

    /**
     * 监听recyclerview滑动事件，当状态为零时，即，滑动释放后，重置item宽度
     */
    private void setOnScrollListener() {
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE ) {
                    if(currentPosition==getAdapter().getItemCount()-1){
                        ensureLastViewHolder();
                        if ((lastViewHolder instanceof AdapterViewHolder)) {
                            // Distance from the last item's left edge to the screen's right edge;
                            // scrolling by its negative moves the content back right by that much.
                            int padding=(int)(screenWidth-lastItemView.getX());
                        smoothScrollBy((-padding), 0);
                        // Posted to the main handler rather than run inline, so the width reset
                        // and callback happen after this scroll-state callback returns.
                        ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN).postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // Restores the width saved by ensureLastViewHolder, undoing the
                                // stretch.
                                LinearLayout lastItemLayout=(LinearLayout)lastItemView.findViewById(R.id.linearlayout);
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lastItemLayout.getLayoutParams();
                                layoutParams.width=lastItemWidth;
                                lastItemLayout.setLayoutParams(layoutParams);
                                if (listener != null) {
                                    // onScrollBack fires once per stretch: only when a drag
                                    // reached upMoveWidth, after which state returns to
                                    // STATE_IDLE.
                                    if (state == STATE_PENDING_SNAP) {
                                        listener.onScrollBack();
                                        state = STATE_IDLE;
                                    }
                                }
                            }
                        },0);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = getLayoutManager();
                currentPosition = ((LinearLayoutManager)layoutManager).findLastVisibleItemPosition();
            }
        });
    }

    private void ensureLastViewHolder(){
        // Refreshed whenever the holder at the last position changes. lastItemWidth is the measured
        // width at that moment and is the restore target. The holder must be a RootViewHolder whose
        // root contains R.id.linearlayout.
        RecyclerView.ViewHolder holder=findViewHolderForAdapterPosition(getAdapter().getItemCount()-1);
        if(holder!=null && holder!=lastViewHolder){
            lastViewHolder=holder;
            lastItemView=((RootViewHolder)lastViewHolder).getRootView();
            lastItemLayout =(LinearLayout)lastItemView.findViewById(R.id.linearlayout);
            lastItemWidth=lastItemLayout.getMeasuredWidth();
        }
    }
    /**
     * 初始化屏幕宽度
     */
    private void initScreenWidth() {
        screenWidth = ScreenMetrics.getInstance().getScreenWidth();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setScale(double scale){
        this.scale=scale;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // scale starts at 0, so until setScale is called horizontal flings carry no velocity; with
        // scale 0.5 a velocity of 4000 becomes 2000. Vertical velocity passes through unchanged.
        velocityX = (int) (velocityX * scale);
        return super.fling(velocityX, velocityY);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            previousX = (int) e.getRawX();
        }
        if (e.getAction() == MotionEvent.ACTION_MOVE) {
            moveX = (int) e.getRawX();
            if(currentPosition==getAdapter().getItemCount()-1){
                ensureLastViewHolder();
                if ((lastViewHolder instanceof AdapterViewHolder)) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lastItemLayout.getLayoutParams();
                    // Stretching continues while the width is at most MAX_DRAG_WIDTH pixels and
                    // the finger moves left or previousX is 0. The pending flag is taken from the
                    // width before this step is added, so a width of 95 marks STATE_PENDING_SNAP.
                    if (params.width <= MAX_DRAG_WIDTH && (previousX == 0 || (moveX - previousX) < 0)) {
                        if (params.width >= upMoveWidth) {
                            state = STATE_PENDING_SNAP;
                        }
                        else{
                            state = STATE_IDLE;
                        }
                        // Grows by 0.3 of the leftward travel: moving from X 500 to 480 adds 6
                        // pixels.
                        params.width += (int) ((previousX - moveX) * 0.3);
                        lastItemLayout.setLayoutParams(params);
                        lastItemLayout.invalidate();
                    } else {
                        Log.e("...", "...params.width==" + params.width + "...moveX==" + moveX + "...lastMoveX==" + previousX);
                        if (params.width < upMoveWidth)
                            state = STATE_IDLE;
                        // Past the maximum or on a rightward move, the width jumps to the span
                        // from the item's left edge to the screen's right edge.
                        params.width = (int) (screenWidth - lastItemView.getX());
                        lastItemLayout.setLayoutParams(params);
                        lastItemLayout.invalidate();
                    }
                }
            }
            // Set again at ACTION_DOWN, so each gesture starts from its own X.
            previousX = moveX;
            }

        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    public void setiRecycleView(OnScrollBackListener listener){
        this.listener=listener;
    }


    public interface OnScrollBackListener{
        public void onScrollBack();
    }
}
