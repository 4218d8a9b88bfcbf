/*
 * Extends a seek bar with two overlays drawn beneath its own track and thumb. In filter mode 0 it
 * paints coloured ranges, each kept as a SparseIntArray of colour, start, end and id, scaled from
 * progress units to the padded width. A range opened by addRange follows getProgress until
 * setRangeEnd closes the newest one. In filter mode 1 it shows a draggable icon for filter index 2
 * or 3 at timeFilterStart. onTouchEvent moves that icon, converts pixels back to progress, and
 * reports the index to the listener when the drag ends.
 */
package com.belraren.mobile.ui.record.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.belraren.mobile.ui.record.editor.EditorSelectFilterView;
import com.belraren.shortvideo.R;

import app.util.DensityUtils;

import java.util.LinkedList;

public class SectionSeekBar extends AppCompatSeekBar {

    private Paint rangePaint;
    private Paint iconPaint;
    /**
     * Keys into each range's SparseIntArray; they only need to differ from one another.
     */
    private static final int KEY_COLOR = 100;
    private static final int KEY_START = 101;
    private static final int KEY_END = 102;
    private static final int KEY_ID = 103;
    // End value of a range that is still open; it is drawn up to the current progress
    private static final int NO_END_VALUE = -10086;

    private Bitmap slowerBitmap;
    private Bitmap repeatBitmap;
    private float timeFilterStart;
    /**
     * Width of the scaled repeat icon; hit-testing and drag bounds use it for either icon.
     */
    private int bitmapWidth;
    /**
     * Last x seen during a gesture, so each move is applied as a delta from the previous event.
     */
    private float touchX;
    private boolean dragging;


    private EditorSelectFilterView.OnEditFilterListener listener;
    private LinkedList<SparseIntArray> ranges = new LinkedList<>();
    private int filterMode = 0;
    private int filterIndex = 0;
    private int drawEnd;

    private void init(Context context) {
        rangePaint = new Paint();
        rangePaint.setAntiAlias(true);
        rangePaint.setStyle(Paint.Style.FILL);
        rangePaint.setStrokeWidth(DensityUtils.dpToPx(4, getContext()));
        rangePaint.setStrokeCap(Paint.Cap.ROUND);
        rangePaint.setAlpha(50);

        iconPaint = new Paint();
        Bitmap slower = BitmapFactory.decodeResource(getResources(), R.drawable.ic_slower_range);
        Bitmap repeat = BitmapFactory.decodeResource(getResources(), R.drawable.ic_repeate_range);
        // Each icon is scaled uniformly so that its height becomes 40 dp; its width follows the
        // source aspect ratio.
        float expectedWith = DensityUtils.dpToPx(40f, context);
        float scaleRatio = expectedWith / slower.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleRatio, scaleRatio);
        slowerBitmap = Bitmap.createBitmap(slower, 0, 0, slower.getWidth(), slower.getHeight(), matrix, false);
        scaleRatio = expectedWith / repeat.getHeight();
        matrix = new Matrix();
        matrix.postScale(scaleRatio, scaleRatio);
        repeatBitmap = Bitmap.createBitmap(repeat, 0, 0, repeat.getWidth(), repeat.getHeight(), matrix, false);
        bitmapWidth = repeatBitmap.getWidth();
    }

    public boolean hasRanges() {
        return ranges.size() > 0;
    }

    /**
     * LinkedList.removeLast throws NoSuchElementException when the list is empty, so check
     * hasRanges first.
     */
    public int popRange() {
        SparseIntArray array = ranges.removeLast();
        invalidate();
        return array.get(KEY_ID);
    }

    public long getLastPosition() {
        if (ranges.size() > 0) {
            // An open range still holds NO_END_VALUE, which, like any negative end, is reported as
            // 0.
            long t = ranges.get(ranges.size() - 1).get(KEY_END);
            return t < 0 ? 0 : t;
        }
        return 0;
    }

    float getPixelPosition() {
        int w = getMeasuredWidth();
        int max = getMax();
        if (w == 0 || max == 0) {
            return 0f;
        }
        // Uses the full measured width, matching pixelToProgress. With a width of 1000 px and max
        // 10000, a start of 5000 maps to 500 px. Returns 0 before layout or with a zero max rather
        // than dividing by zero.
        return timeFilterStart / max * w;
    }

    public float getTimeFilterStart() {
        return timeFilterStart;
    }


    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // Vertical inset that centres the range bars and the icon, derived from the gap between
        // the view height and its minimum height.
        float padding = (h - getMinimumHeight()) / 2f;
        if (filterMode == 0) {
            for (SparseIntArray array : ranges) {
                rangePaint.setColor(getResources().getColor(array.get(KEY_COLOR)));

                // Open ranges extend to the current progress, so they grow as progress advances.
                drawEnd = array.get(KEY_END) == NO_END_VALUE ? getProgress() : array.get(KEY_END);
                // Maps progress to x inside the horizontal padding. With width 1080, 40 px padding
                // on each side and max 10000, a start of 2000 lands at 1000 / 10000 × 2000 + 40 =
                // 240 px.
                canvas.drawRect((float) (w - getPaddingLeft() - getPaddingRight()) / getMax() * array.get(KEY_START) + getPaddingLeft(), padding,
                        (float) (w - getPaddingLeft() - getPaddingRight()) / getMax() * drawEnd + getPaddingLeft(), h - padding, rangePaint);
            }
        } else if (filterMode == 1) {
            if (filterIndex == 2) {
                canvas.drawBitmap(slowerBitmap, getPixelPosition(), padding, iconPaint);
            } else if (filterIndex == 3) {
                canvas.drawBitmap(repeatBitmap, getPixelPosition(), padding, iconPaint);
            }
        }
        // Called last so that the seek bar's own track and thumb are drawn over the overlays.
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                float pixelAxisX = getPixelPosition();
                // A press grabs the icon only when filter index 2 or 3 is set and x lies within
                // the icon's horizontal span; filterMode is not checked here.
                dragging = (filterIndex == 2 || filterIndex == 3) && touchX >= pixelAxisX && touchX <= pixelAxisX + bitmapWidth;
                if (dragging) {
                    return true;
                }
            // A press that misses the icon falls through from ACTION_DOWN. Since touchX was just
            // set, delta is 0, dragging is false, and the event goes on to the seek bar.
            case MotionEvent.ACTION_MOVE:
                float delta = event.getX() - touchX;
                touchX = event.getX();
                if (dragging) {
                    float posX = getPixelPosition();
                    posX += delta;
                    // The move is applied only if the whole icon stays inside the view; otherwise
                    // it is dropped, but the gesture is still consumed. For example, an icon at
                    // 500 px moved by 20 becomes 520, which with width 1000 and max 10000 stores
                    // 5200.
                    if (posX >= 0 && posX + bitmapWidth <= getWidth()) {
                        timeFilterStart = pixelToProgress(posX);
                        invalidate();
                    }
                    return true;

                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                // Only the end of a drag notifies the listener, passing the current filter index;
                // other releases go to the seek bar.
                if (dragging) {
                    dragging = false;
                    if (null != listener) {
                        listener.onFilterChanged(filterIndex);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setFilterMode(int mode) {
        filterMode = mode;
        invalidate();
    }

    public void setOnEditLayerListener(EditorSelectFilterView.OnEditFilterListener listener) {
        this.listener = listener;
    }

    public void setTimeFilterIndex(int timeFilterIndex) {
        this.filterIndex = timeFilterIndex;
        // Selecting a filter recentres its start at half the maximum, for example 5000 when max is
        // 10000.
        timeFilterStart = getMax() / 2f;
        invalidate();
    }

    /**
     * Does not redraw; the new start appears on the next invalidate.
     */
    public void setTimeFilterStart(float timeFilterStart) {
        this.timeFilterStart = timeFilterStart;
    }

    public SectionSeekBar(Context context) {
        super(context);
        init(context);
    }

    public SectionSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SectionSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * color must be a colour resource id, because onDraw resolves it through
     * getResources().getColor. Unlike addCompletedRange, this method does not redraw.
     */
    public void addRange(int id, int start, int color) {
        SparseIntArray array = new SparseIntArray();
        array.put(KEY_COLOR, color);
        array.put(KEY_ID, id);
        array.put(KEY_START, start);
        array.put(KEY_END, NO_END_VALUE);
        ranges.add(array);
    }

    public void setRangeEnd(int end) {
        // Closes the newest range; getLast throws NoSuchElementException if there are none.
        ranges.getLast().put(KEY_END, end);
    }

    public void addCompletedRange(int id, long start, long end, int color) {
        SparseIntArray array = new SparseIntArray();
        array.put(KEY_COLOR, color);
        array.put(KEY_ID, id);
        // Start and end are narrowed to int because SparseIntArray stores only int values.
        array.put(KEY_START, (int) start);
        array.put(KEY_END, (int) end);
        ranges.add(array);
        invalidate();
    }

    float pixelToProgress(float pixelX) {
        int width = getMeasuredWidth();
        int max = getMax();
        if (width == 0 || max == 0) {
            return 0f;
        }
        // Inverse of getPixelPosition over the full measured width, with the same zero guard.
        return pixelX / width * max;
    }

    public void clearRanges() {
        ranges.clear();
        invalidate();
    }
}
