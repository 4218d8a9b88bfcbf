/*
 * Draws a SeekBar that, in motion-filter mode, paints colored bands for recorded sections under
 * the normal track and thumb. In time-filter mode it instead draws a draggable icon marking where
 * a slow or repeat effect starts. Sections live in an ordered list of small key/value maps:
 * addSection opens a band that follows the current progress until setLastEnd closes it, while
 * addSectionRange adds a closed band at once. setFilterMode picks which picture onDraw produces,
 * and setTimeFilterIndex chooses the icon and recenters it. Touches that land on the icon move it
 * and report the filter on release; other touches fall through to the SeekBar.
 */
package com.belraren.mobile.ui.record.thumb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import androidx.appcompat.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;

import com.belraren.mobile.ui.record.view.EditorFilterFactory;
import app.util.DensityUtils;
import com.belraren.shortvideo.R;

import java.util.LinkedList;

public class YfSectionSeekBar extends AppCompatSeekBar {
    private static final String TAG = "YfSectionSeekBar";


    // 终点未设置时，绘制到当前进度
    private static final int END_UNSET = -10086;
    /**
     * Keys into each section's SparseIntArray; both adding methods put all three keys, so every
     * section holds a color, start and end.
     */
    private static final int KEY_COLOR = 100;
    private static final int KEY_START = 101;
    private static final int KEY_END = 102;
    /**
     * Sections are kept in the order added; setLastEnd, removeLastSection and getLastPosition all
     * act on the tail, so the newest section is the one being recorded.
     */
    private LinkedList<SparseIntArray> sections = new LinkedList<>();
    private Paint sectionPaint;
    private Paint iconPaint;

    /**
     * Right edge of the band being drawn, recomputed for each section inside onDraw.
     */
    private int drawEnd;

    private Bitmap slowerIcon, repeatIcon;
    /**
     * Width of the scaled repeat icon, used as the hit-test and drag-bounds width for either icon.
     */
    private int iconWidth;
    private int filterIndex = EditorFilterFactory.TIME_NONE;
    private int filterMode = EditorFilterFactory.TYPE_MOTION;
    /**
     * True only between a down that hit the icon and the matching release or cancel.
     */
    private boolean dragging;
    /**
     * Last touch x, updated on every move so each move applies a delta rather than an offset from
     * the first touch.
     */
    private float touchDownX;
    /**
     * Icon position in progress units (0 to max), not pixels.
     */
    private float timeFilterStart;
    private OnTimeFilterChangeListener filterChangeListener;
    private int spareIndex;
    private int spareOffset;

    public YfSectionSeekBar(Context context) {
        super(context);
        init(context);
    }

    public YfSectionSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public YfSectionSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        sectionPaint = new Paint();
        sectionPaint.setAntiAlias(true);
        sectionPaint.setStyle(Paint.Style.FILL);
        sectionPaint.setStrokeWidth(DensityUtils.dp2px(4.0F, getContext()));
        sectionPaint.setStrokeCap(Paint.Cap.ROUND);
        sectionPaint.setAlpha(50);

        iconPaint = new Paint();

        Bitmap slowerOriginBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_slower_range);
        Bitmap repeatOriginBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_repeate_range);
        // Both icons are scaled to 40dp tall, with width scaled by the same factor to keep the
        // aspect ratio; at density 2 the target is 80px, so a 160px-tall source gets factor 0.5
        // and a 100px width becomes 50.
        int bitmapHeight = DensityUtils.dp2px(40.0F, context);
        float scaleFactor = (float) bitmapHeight / slowerOriginBitmap.getHeight();
        Matrix drawMatrix = new Matrix();
        drawMatrix.postScale(scaleFactor, scaleFactor);
        slowerIcon = Bitmap.createBitmap(slowerOriginBitmap, 0, 0, slowerOriginBitmap.getWidth(),
                slowerOriginBitmap.getHeight(), drawMatrix, false);
        scaleFactor = (float) bitmapHeight / repeatOriginBitmap.getHeight();
        Matrix matrix2 = new Matrix();
        matrix2.postScale(scaleFactor, scaleFactor);
        repeatIcon = Bitmap.createBitmap(repeatOriginBitmap, 0, 0, repeatOriginBitmap.getWidth(),
                repeatOriginBitmap.getHeight(), matrix2, false);
        // Only the repeat icon's width is kept, so hit testing and drag bounds use it for the slow
        // icon too.
        iconWidth = repeatIcon.getWidth();
    }

    /**
     *  添加一个段落，终点暂未设置
     * @param start 起点
     * @param color 颜色
     */
    public void addSection(int start, int color) {
        // The end is stored as the sentinel, so onDraw stretches this band to the live progress
        // until setLastEnd replaces it.
        SparseIntArray section = new SparseIntArray();
        section.put(KEY_COLOR, color);
        section.put(KEY_START, start);
        section.put(KEY_END, END_UNSET);
        sections.add(section);
    }

    /**
     * Closes the newest section. LinkedList.getLast throws NoSuchElementException when no section
     * exists, and this call does not trigger a redraw.
     */
    public void setLastEnd(int end) {
        SparseIntArray section = sections.getLast();
        section.put(KEY_END, end);
    }

    /**
     *  设置一个区间
     * @param start 起点
     * @param end 终点
     * @param colorResourceId 颜色
     */
    public void addSectionRange(long start, long end, int colorResourceId) {
        // Both longs are narrowed to int, so positions must fit in int range; unlike addSection,
        // this redraws immediately.
        SparseIntArray range = new SparseIntArray();
        range.put(KEY_COLOR, colorResourceId);
        range.put(KEY_START, (int) start);
        range.put(KEY_END, (int) end);
        sections.add(range);
        invalidate();
    }


    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        // Vertical inset that centers a band of the view's minimum height; both the section bands
        // and the icons start at this top.
        float top = (h - getMinimumHeight()) / 2.0f;
        if (filterMode == EditorFilterFactory.TYPE_MOTION) {
            for (SparseIntArray section : sections) {
                // The stored color value is passed to getResources().getColor, so it is treated as
                // a color resource id.
                sectionPaint.setColor(getResources().getColor(section.get(KEY_COLOR)));
                // An open section ends at the current progress, so its band grows as the bar
                // advances.
                drawEnd = section.get(KEY_END) == END_UNSET ? getProgress() : section.get(KEY_END);
                // Maps progress to x inside the padded track: with width 1000, padding 20 on each
                // side and max 200, a start of 50 gives 960/200*50+20 = 260.
                float left = (float) (w - getPaddingLeft() - getPaddingRight()) / getMax() * section.get(KEY_START) + getPaddingLeft();
                float right = (float) (w - getPaddingLeft() - getPaddingRight()) / getMax() * drawEnd + getPaddingLeft();
                canvas.drawRect(left, top, right, h - top, sectionPaint);
            }
        } else if (filterMode == EditorFilterFactory.TYPE_TIME) {
            if (filterIndex == EditorFilterFactory.TIME_SLOW) {
                // Icon x comes from getPixelPosition, which ignores padding, unlike the section
                // bands.
                canvas.drawBitmap(slowerIcon, getPixelPosition(), top, iconPaint);
            } else if (filterIndex == EditorFilterFactory.TIME_REPEAT) {
                canvas.drawBitmap(repeatIcon, getPixelPosition(), top, iconPaint);
            }
        }

        // Called last so the standard track and thumb paint over the sections and the icon.
        super.onDraw(canvas);
    }



    /**
     * Converts timeFilterStart to x across the full measured width: width 1000, max 200 and start
     * 50 give 250. Returns 0 before layout or when max is 0.
     */
    float getPixelPosition() {
        int width = getMeasuredWidth();
        int max = getMax();
        return width != 0 && max != 0 ? width * (timeFilterStart / max) : 0.0f;
    }

    /**
     * Inverse of getPixelPosition: pixel 250 on width 1000 with max 200 gives 50, with the same
     * zero guard.
     */
    float pixelToProgress(float pixel) {
        int width = getMeasuredWidth();
        int max = getMax();
        if (width == 0 || max == 0) {
            return 0.0f;
        }
        return (pixel / width) * max;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = true;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getX();
                float iconPix = getPixelPosition();
                // A drag starts only when a slow or repeat filter is selected and the touch falls
                // within the icon's horizontal span; filterMode is not checked here.
                dragging = (filterIndex == EditorFilterFactory.TIME_SLOW
                        || filterIndex == EditorFilterFactory.TIME_REPEAT) &&
                        touchDownX >= iconPix &&
                        touchDownX <= (iconPix + iconWidth);
                if (dragging) {
                    // Returning before the super call keeps the SeekBar from moving its progress
                    // to the touch point.
                    return result;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float change = ev.getX() - touchDownX;
                touchDownX = ev.getX();
                if (!dragging) {
                    break;
                }
                // Moves the icon by the finger's delta. A step that would push it past the left
                // edge, or its right side past the view width, is dropped and the icon stays put.
                float newPixel = getPixelPosition() + change;
                if (newPixel >= 0 && (newPixel + iconWidth <= getWidth())) {
                    timeFilterStart = pixelToProgress(newPixel);
                    invalidate();
                }
                return result;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                if (!dragging) {
                    break;
                }
                // Only the filter index is reported; a listener reads the new position through
                // getTimeFilterStart.
                dragging = false;
                if (filterChangeListener != null) {
                    filterChangeListener.onTimeFilterChanged(filterIndex);
                }
                return result;
        }
        // 未拖动图标时交给 SeekBar 默认处理
        result = super.onTouchEvent(ev);
        return result;
    }

    public void setOnTimeFilterChangeEvent(OnTimeFilterChangeListener listener) {
        filterChangeListener = listener;
    }

    public void setFilterMode(int filterMode) {
        this.filterMode = filterMode;
        invalidate();
    }

    public void setTimeFilterIndex(int filterIndex) {
        this.filterIndex = filterIndex;
        // Each selection restarts the icon at mid-range, so max 200 puts it at 100.
        timeFilterStart = getMax() / 2.0f;
        invalidate();
    }

    public void setTimeFilterStart(float percent) {
        // Stored as-is in the units getPixelPosition divides by max; it shows on the next redraw.
        timeFilterStart = percent;
    }

    public float getTimeFilterStart() {
        return timeFilterStart;
    }

    /**
     * 撤销一次段落
     */
    public void removeLastSection() {
        // LinkedList.removeLast throws NoSuchElementException on an empty list.
        sections.removeLast();
        invalidate();
    }

    /**
     * 获取最后一段的结束时刻
     * @return 段落结束时刻
     */
    public long getLastPosition() {
        // An open section's sentinel end is negative and gets clamped, so the result is 0 with no
        // sections or while the last one is still open.
        long lastPosition = 0;
        int size = sections.size();
        if (size > 0) {
            SparseIntArray lastSection = sections.get(size - 1);
            lastPosition = lastSection.get(KEY_END);
            if (lastPosition < 0) {
                lastPosition = 0;
            }
        }
        return lastPosition;
    }

    public void clearSections() {
        sections.clear();
        invalidate();
    }

    public interface OnTimeFilterChangeListener {
        void onTimeFilterChanged(int filterIndex);
    }

}
