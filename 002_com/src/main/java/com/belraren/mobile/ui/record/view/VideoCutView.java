/*
 * Draws a trimming strip with a left and a right handle and lets the user drag them, reporting
 * each change to an OnVideoCutListener. Times map linearly onto pixels, with cutMaxDuration
 * spanning maxWidth. startX and endX hold the handle positions in pixels, and getStartTime and
 * getEndTime are derived from them. In normal mode each handle moves alone; in fixed range mode, a
 * drag inside the selection moves both handles and keeps the length. An accepted drag step keeps
 * the length between cutMinDuration and the shorter of videoDuration and cutMaxDuration.
 */
package com.belraren.mobile.ui.record.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.belraren.mobile.ui.record.RecordConfig;
import com.belraren.mobile.ui.record.local.VideoCutConfig;
import com.belraren.shortvideo.R;

import app.util.DensityUtils;

public class VideoCutView extends View {
    private static final int DEFAULT_UNSELECTED_COLOR = 0x4c000000;
    private static final int DEFAULT_SELECT_EDGE_COLOR = 0xfffff13f;
    
    private Bitmap leftIcon;
    private Bitmap rightIcon;
    private Paint bitmapPaint;
    private Paint linePaint;
    
    private OnVideoCutListener cutListener;
    
    private int unselectedColor;
    private int selectEdgeColor;
    
    private int iconSize;
    private int maxWidth;
    private int iconWidth;
    
    private long videoDuration;
    private long cutMinDuration;
    private long cutMaxDuration;
    private float startX;
    private float endX;
    private long startCutTime;
    private long endCutTime;
    
    private boolean fixedRangeMode = false;
    
    public VideoCutView(Context context) {
        super(context);
        readAttributes(context, null);
        init(context);
    }
    
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VideoCutView);
        // Falls back to VideoCutConfig.TRIM_HEIGHT when the attribute is absent; init reads
        // iconSize, so this must run first.
        iconSize = (int) typedArray.getDimension(R.styleable.VideoCutView_vcv_iconSize, VideoCutConfig.TRIM_HEIGHT);
        typedArray.recycle();
    }
    
    void init(Context context) {
        cutMinDuration = 3000;
        cutMaxDuration = RecordConfig.maxDurationMs;
        unselectedColor = DEFAULT_UNSELECTED_COLOR;
        selectEdgeColor = DEFAULT_SELECT_EDGE_COLOR;
        
        Bitmap left = BitmapFactory.decodeResource(getResources(), R.drawable.icon_vcut_left);
        Bitmap right = BitmapFactory.decodeResource(getResources(), R.drawable.icon_vcut_right);
        
        // Each icon is scaled uniformly to height iconSize; the scaled left icon's width then
        // serves as the handle width for hit tests and drawing.
        float videoCutRatio = (float) iconSize / left.getHeight();
        Matrix leftMatrix = new Matrix();
        leftMatrix.postScale(videoCutRatio, videoCutRatio);
        leftIcon = Bitmap.createBitmap(left, 0, 0, left.getWidth(), left.getHeight(), leftMatrix, false);
        videoCutRatio = (float) iconSize / right.getHeight();
        Matrix rightMatrix = new Matrix();
        rightMatrix.postScale(videoCutRatio, videoCutRatio);
        rightIcon = Bitmap.createBitmap(right, 0, 0, right.getWidth(), right.getHeight(), rightMatrix, false);
        
        bitmapPaint = new Paint();
        
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(unselectedColor);
        linePaint.setStrokeWidth(DensityUtils.dpToPx(1.0f, context));
        
        iconWidth = leftIcon.getWidth();
    }
    
    public VideoCutView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        init(context);
    }
    
    public VideoCutView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        init(context);
    }
    
    boolean isInsideSelection(float x) {
        // Fixed range mode's hit area: the selection plus half a handle width beyond each handle
        // position.
        return x > startX - iconWidth / 2 && x < endX + iconWidth / 2;
    }
    
    boolean isNearStartHandle(float x) {
        // The left icon is drawn ending at startX, so this band covers that icon plus two icon
        // widths inward.
        return (startX - iconWidth <= x && x <= startX + iconWidth * 2);
    }
    
    boolean isNearEndHandle(float x) {
        // Covers the right icon, which is drawn just left of endX, with one extra icon width on
        // each side.
        return (endX - iconWidth * 2 <= x && x <= endX + iconWidth);
    }
    
    float timeToPixel(long time) {
        // With maxWidth 1000 px and cutMaxDuration 15000 ms, 3000 ms maps to 200 px; while
        // maxWidth is still 0, every time maps to 0.
        return ((float) time / cutMaxDuration) * maxWidth;
    }
    
    float pixelToTime(float pixel) {
        return (pixel / maxWidth) * cutMaxDuration;
    }
    
    public long getEndTime() {
        return (long) pixelToTime(endX);
    }
    
    public long getStartTime() {
        return (long) pixelToTime(startX);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = maxWidth;
        int height = rightIcon.getHeight();
        // Nothing is drawn until setMaxWidth supplies a width.
        if (width == 0 || height == 0) {
            return;
        }
        // Icons are drawn one icon width left of their positions, so startX and endX mark each
        // icon's right edge.
        float left = startX - iconWidth;
        float right = endX - iconWidth;
        if (fixedRangeMode) {
            // A selection past an edge is shifted back whole so its drawn length stays fixed; a
            // left edge at -10 px moves both edges 10 px right.
            if (left < 0) {
                //offset to the left
                right += Math.abs(left);
                left = 0;
                startX = 0;
            } else if (right > maxWidth - iconWidth) {
                //offset to the right
                left -= (right - (maxWidth - iconWidth));
                right = maxWidth - iconWidth;
            }
        } else {
            // Outside fixed range mode each edge is simply clamped to the strip.
            if (left < 0) {
                left = 0;
            }
            if (right > maxWidth - iconWidth) {
                right = maxWidth - iconWidth;
            }
        }
        linePaint.setColor(unselectedColor);
        // Dims the parts outside the handles, then outlines the selection in the edge color.
        canvas.drawRect(0, 0, left, height, linePaint);
        canvas.drawRect(right, 0, width, height, linePaint);
        
        linePaint.setColor(selectEdgeColor);
        canvas.drawLine(left, 0, right, 0, linePaint);
        canvas.drawLine(left, height, right + rightIcon.getWidth(), height, linePaint);
        canvas.drawBitmap(leftIcon, left, 0, bitmapPaint);
        canvas.drawBitmap(rightIcon, right, 0, bitmapPaint);
    }
    
    private boolean draggingLeft;
    private boolean draggingRight;
    private boolean touching;
    private float lastTouchX;
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                lastTouchX = event.getX();
                if (fixedRangeMode) {
                    touching = isInsideSelection(lastTouchX);
                    // Returning false declines the gesture, so its later MOVE and UP events do not
                    // arrive here.
                    return touching;
                } else {
                    draggingLeft = isNearStartHandle(lastTouchX);
                    draggingRight = isNearEndHandle(lastTouchX);
                    // Close handles can set both flags; MOVE checks draggingLeft first, so the
                    // start handle wins.
                    return draggingLeft || draggingRight;
                }
            }
            case MotionEvent.ACTION_MOVE: {
                float distX = event.getX() - lastTouchX;
                lastTouchX = event.getX();
                // In fixed range mode, drag direction picks the bounds: moving right checks the
                // end handle's limits, while moving left or not at all checks the start handle's.
                if (touching) {
                    if (distX > 0) {
                        draggingRight = true;
                        draggingLeft = false;
                    } else {
                        draggingLeft = true;
                        draggingRight = false;
                    }
                }
                if (draggingLeft) {
                    // A step is applied only if it keeps the start at or after 0 and the length
                    // within the limits; a failing step is dropped, not clamped, so the handle can
                    // stop short of a limit.
                    if (startX + distX >= 0 &&
                            pixelToTime((fixedRangeMode ? endX + distX : endX) - (startX + distX)) <= Math.min(videoDuration, cutMaxDuration) &&
                            pixelToTime((fixedRangeMode ? endX + distX : endX) - (startX + distX)) >= cutMinDuration) {
                        startX = startX + distX;
                        if (fixedRangeMode) {
                            endX += distX;
                        }
                        invalidate();
                        if (cutListener != null) {
                            cutListener.onCutChanged(false);
                        }
                    }
                } else if (draggingRight) {
                    // The end may not pass videoDuration's pixel or the strip width; a 10 s video
                    // on a 15 s, 1000 px strip stops at about 667 px.
                    if (endX + distX <= Math.min(timeToPixel(videoDuration), maxWidth) &&
                            pixelToTime(endX + distX - (fixedRangeMode ? startX + distX : startX)) <= Math.min(videoDuration, cutMaxDuration) &&
                            pixelToTime(endX + distX - (fixedRangeMode ? startX + distX : startX)) >= cutMinDuration) {
                        endX = endX + distX;
                        if (fixedRangeMode) {
                            startX += distX;
                        }
                        invalidate();
                        if (cutListener != null) {
                            cutListener.onCutChanged(false);
                        }
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_POINTER_UP: {
                // Any gesture end, including a second finger lifting, clears drag state and
                // reports the final range with isUp true.
                draggingLeft = false;
                draggingRight = false;
                touching = false;
                if (cutListener != null) {
                    cutListener.onCutChanged(true);
                }
                return true;
            }
        }
        
        return true;
    }
    
    public void setCutMaxDuration(long cutMaxDuration) {
        this.cutMaxDuration = cutMaxDuration;
    }
    
    public void setCutMinDuration(long cutMinDuration) {
        this.cutMinDuration = cutMinDuration;
    }
    
    public void setEndCutTime(long endCutTime) {
        this.endCutTime = endCutTime;
        // Unlike setStartCutTime, this redraws at once.
        endX = timeToPixel(this.endCutTime);
        invalidate();
    }
    
    public void setFixedRangeMode(boolean fixed) {
        this.fixedRangeMode = fixed;
    }
    
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }
    
    public void setOnVideoCutEvent(OnVideoCutListener listener) {
        this.cutListener = listener;
    }
    
    public void setSelectEdgeColor(int colorId) {
        this.selectEdgeColor = colorId;
    }
    
    public void setStartCutTime(long startCutTime) {
        this.startCutTime = startCutTime;
        startX = timeToPixel(this.startCutTime);
    }
    
    public void setUnselectedAreaColor(int colorId) {
        this.unselectedColor = colorId;
    }
    
    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
        // Recomputes endX from the stored endCutTime, picking up any maxWidth or cutMaxDuration
        // change made since.
        endX = timeToPixel(endCutTime);
        invalidate();
    }
    
    public interface OnVideoCutListener {
        /**
         * isUp is false for each accepted drag step and true once the gesture ends.
         */
        void onCutChanged(boolean isUp);
    }
}
