/*
 * RecyclerView decoration that, while enabled, reserves space below the last adapter item and
 * draws a centered no-more-feeds message there. getItemOffsets adds footerHeight as bottom space
 * only for the last position. onDraw paints the text under that child only while it is attached,
 * so nothing is drawn once it scrolls off. setFooterVisible only stores the flag, so the reserved
 * space changes on the next layout pass rather than immediately.
 */
package com.belraren.mobile.ui.feed.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belraren.shortvideo.R;

import app.util.DensityUtils;

public class FeedNoMoreFooterItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "FeedNoMoreFooterItemDecoration";

    private int footerHeight;
    private String footerText;
    private Paint paint;

    private boolean footerVisible;

    public FeedNoMoreFooterItemDecoration(Context context) {
        footerText = context.getResources().getString(R.string.no_more_feeds_please_go_to_other_page);
        footerHeight = context.getResources().getDimensionPixelSize(R.dimen.height_feed_footer);

        paint = new Paint();
        paint.setStrokeWidth(3f);
        paint.setAntiAlias(true);
        paint.setTextSize(DensityUtils.dpToPx(12f, context));
        paint.setColor(Color.parseColor("#4a4a4a"));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    // 最后一项下方留出页脚高度
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Uses the layout state's item count, so "last" is judged against the count for the
        // current layout pass.
        int itemCount = state.getItemCount();
        int pos = parent.getChildAdapterPosition(view);
        if (pos == itemCount - 1) {
            outRect.bottom = footerVisible ? footerHeight : 0;
        }
    }

    public void setFooterVisible(boolean visible) {
        this.footerVisible = visible;
    }

    // 在最后一项下方绘制页脚文字
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!footerVisible) {
            return;
        }

        int childCount = parent.getChildCount();
        int itemCount = state.getItemCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(child);
            if (pos == itemCount - 1) {
                // x is the child's horizontal center, and y is the middle of the footer gap used
                // as the text baseline, so the glyphs sit slightly above center. For example,
                // child bottom 1000 and footerHeight 120 put the baseline at 1060.
                float centerX = child.getLeft() + (child.getWidth() / 2f);
                float centerY = child.getBottom() + footerHeight / 2f;
                c.drawText(footerText, centerX, centerY, paint);
            }
        }
    }
}
