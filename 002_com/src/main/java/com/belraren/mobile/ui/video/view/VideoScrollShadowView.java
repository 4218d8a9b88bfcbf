/*
 * Stacks three slots, each scrollOffset tall, with the video texture in the middle slot and an
 * empty space above and below it. updateScroll folds an outside vertical scroll into this view's
 * own scroll within one slot, so the texture follows the content and wraps around at each slot
 * boundary. setVideoSwitched shifts that wrap by one slot until the scroll next lands exactly on a
 * slot boundary.
 */
package com.belraren.mobile.ui.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.ScreenMetrics;
import com.belraren.mobile.ui.video.player.TextureRenderView;
import com.belraren.shortvideo.R;

public class VideoScrollShadowView extends FrameLayout {
    private TextureRenderView textureView;
    /**
     * Slot height, set at init to the available screen height; it must be nonzero because
     * updateScroll divides by it.
     */
    private int scrollOffset;
    /**
     * The scrollY at the last exact alignment; later scrolls are judged up or down against it.
     */
    private int lastAlignedScrollY;
    private boolean videoSwitched = false;

    public VideoScrollShadowView(Context context) {
        super(context);
        initView(context);
    }

    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_video_scroll_shadow_view, this);
        textureView = (TextureRenderView) findViewById(R.id.video_texture_view);
        // Each constructor runs this. scrollOffset starts at 0, so the layout is built here unless
        // the available height is 0.
        setScrollOffset(ScreenMetrics.getInstance().getAvailableHeight());
    }

    public TextureRenderView getTextureView() {
        return textureView;
    }

    public void setVideoSwitched() {
        videoSwitched = true;
    }

    public VideoScrollShadowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /*
        The whole view is divided into three part, top, middle, bottom.
        The scrollOffset is the height of these areas. Top and bottom are used to mark empty space between two texture view when scrolling.
        The layout goes like this:
        -------------------- top -------------
        -------------------- middle ----------
            texture view(video view)
        -------------------- bottom ----------
     */
    public void setScrollOffset(int offset) {
        if (scrollOffset != offset) {
            scrollOffset = offset;
            updateShadowLayout();
        }
    }

    public VideoScrollShadowView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void updateShadowLayout() {
        // -------- top -----------
        LayoutParams lpTop = new LayoutParams(LayoutParams.MATCH_PARENT, scrollOffset);
        // In this FrameLayout the negative top margin places the upper space directly above the
        // middle slot, and the bottom space's positive margin places it directly below.
        lpTop.bottomMargin = scrollOffset;
        lpTop.topMargin = -scrollOffset;
        findViewById(R.id.space_upper).setLayoutParams(lpTop);
        // -------- middle ----------
        LayoutParams lpMiddle = new LayoutParams(LayoutParams.MATCH_PARENT, scrollOffset);
        lpMiddle.topMargin = 0;
        lpMiddle.bottomMargin = 0;
        findViewById(R.id.texture_view_container).setLayoutParams(lpMiddle);
        // -------- bottom ----------
        LayoutParams lpBottom = new LayoutParams(LayoutParams.MATCH_PARENT, scrollOffset);
        lpBottom.topMargin = scrollOffset;
        lpBottom.bottomMargin = -scrollOffset;
        findViewById(R.id.space_bottom).setLayoutParams(lpBottom);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, scrollOffset * 3);
        this.setLayoutParams(layoutParams);
    }

    /**
     * @param scrollY 上下拖动时候的offset
     */
    public void updateScroll(int scrollX, int scrollY) {
        // Java's % keeps the sign, so a negative remainder is raised into [0, scrollOffset); e.g.
        // offset 2000 and scrollY -500 give 1500.
        int toMove = scrollY % scrollOffset;
        if (toMove < 0) {
            toMove = scrollOffset + toMove;
        }
        // Scrolling down, and scrolling up after a switch, shift the remainder by one slot. With
        // offset 2000 and last alignment 0, scrollY -500 goes 1500, then -500. Scrolling up to 500
        // after a switch gives -1500.
        boolean up = scrollY >= lastAlignedScrollY;
        if (up) {
            if (videoSwitched) {
                toMove = toMove - scrollOffset;
            }
        } else {
            toMove = toMove + (-1) * scrollOffset;
            if (videoSwitched) {
                toMove = toMove + scrollOffset;
            }
        }
        // Brings the result back into (-scrollOffset, scrollOffset), so a negative scroll reveals
        // the upper space and a positive one the bottom space.
        toMove = toMove % scrollOffset;
        scrollTo(scrollX, toMove);
        // Only an exact slot alignment records the scroll offset and clears the switch flag.
        if (toMove == 0) {
            lastAlignedScrollY = scrollY;
            videoSwitched = false;
        }
    }
}
