/*
 * Draws a recording timeline as a horizontal bar: a faint full-width track, a filled stroke for
 * the recorded time, and thin vertical markers where clips were split. Callers pass the running
 * cumulative duration to setProgress, which keeps only the part beyond totalDuration in
 * currentSegment. splitSegment commits that part to the segments list, followed by a zero-length
 * marker, and undo drops the last such pair. onDraw scales every duration against
 * RecordConfig.maxDurationLong across the width minus the padding at both ends.
 */
package com.belraren.mobile.ui.record.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.belraren.mobile.ui.record.RecordConfig;

import app.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class RecordProgressView extends View {
    /**
     * Committed clips and split markers share this shape. A fresh instance has type 0, which the
     * onDraw switch ignores apart from adding its duration to the running sum.
     */
    private class Segment {
        public static final int TYPE_PROGRESS = 1;
        public static final int TYPE_MARK = 2;
        public int type;
        public int duration;
    }

    private Paint progressPaint, markerPaint, trackPaint;
    private int trackColor, progressColor, markerColor, padding;
    private Segment currentSegment;
    /**
     * Alternates clip, marker, clip, marker, because splitSegment always appends the two together;
     * undo relies on this pairing.
     */
    private ArrayList<Segment> segments;
    /**
     * Sum of the committed clip durations only; the open currentSegment is not included.
     */
    private int totalDuration;


    public RecordProgressView(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {
        progressPaint = new Paint();
        markerPaint = new Paint();
        trackPaint = new Paint();
        progressPaint.setAntiAlias(true);
        markerPaint.setAntiAlias(true);
        trackPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(DensityUtils.dpToPx(8, getContext()));
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(0x44000000);
        trackPaint.setStrokeWidth(DensityUtils.dpToPx(8, getContext()));
        trackPaint.setStrokeCap(Paint.Cap.ROUND);

        trackColor = 0x44000000;
        progressColor = 0xffb8e986;
        markerColor = 0xffffffff;
        progressPaint.setColor(progressColor);
        markerPaint.setColor(markerColor);
        trackPaint.setColor(trackColor);

        // Pixel inset applied at both ends of the bar, so the usable length is the width minus
        // twice this value.
        padding = DensityUtils.dpToPx(4f, getContext());

        segments = new ArrayList<>();
        currentSegment = new Segment();
    }

    public void splitSegment() {
        // The clip's duration joins totalDuration before it is stored, so the next setProgress
        // measures the new clip from the updated total.
        totalDuration += currentSegment.duration;
        segments.add(currentSegment);
        // A zero-duration marker ends at the same x as the clip before it, which is where onDraw
        // places the split line.
        Segment markSement = new Segment();
        markSement.type = Segment.TYPE_MARK;
        markSement.duration = 0;
        segments.add(markSement);
        currentSegment = new Segment();
        invalidate();
    }

    public void reset() {
        totalDuration = 0;
        if (segments.size() > 0) {
            segments.clear();
        }
        currentSegment = new Segment();
        invalidate();
    }

    /**
     * With fewer than two entries nothing is removed, but the view still redraws. The open
     * currentSegment is left unchanged.
     */
    public void undo() {
        if (segments.size() >= 2) {
            // Remove split and progress segment;
            segments.remove(segments.size() - 1);
            Segment segment = segments.remove(segments.size() - 1);
            totalDuration -= segment.duration;
        }
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // Skips drawing until layout has given the view a size, since the scale below multiplies
        // by the width.
        if (w > 0 && h > 0) {
            int progressEnd = 0;
            float tmpPos = 0;
            int horizonY = h / 2;
            canvas.drawLine(padding, horizonY, w - padding, horizonY, trackPaint);
            int sum = 0;
            List<Integer> marks = new ArrayList<>();
            for (Segment segment : segments) {
                // Pixel position of this entry's end, measured from the left inset. For example,
                // with a usable width of 1000 px and a maximum of 10000, an entry ending at 2500
                // gives 250. After the loop, tmpPos holds the last entry's end, which is where the
                // open clip starts.
                tmpPos = (float) (sum + segment.duration) / RecordConfig.maxDurationLong * (w - padding * 2);
                switch (segment.type) {
                    case Segment.TYPE_PROGRESS:
                        if (tmpPos >= progressEnd) {
                            progressEnd = (int) tmpPos;
                        }
                        break;
                    case Segment.TYPE_MARK:
                        if (tmpPos >= progressEnd) {
                            progressEnd = (int) tmpPos;
                        }
                        // Falls through to the empty default, so only marks are collected here.
                        marks.add((int) tmpPos);
                    default:
                        break;
                }
                sum += segment.duration;
            }

            // One stroke covers all committed clips, since they run contiguously from the left
            // inset.
            canvas.drawLine(padding, horizonY, progressEnd + padding, horizonY, progressPaint);
            if (currentSegment != null && currentSegment.duration != 0) {
                // The open clip starts where the committed ones end and is lengthened by its own
                // share of the scale. With no committed entries, tmpPos is 0 and the clip starts
                // at the inset.
                canvas.drawLine(padding + tmpPos, horizonY, tmpPos + padding + (float) currentSegment.duration / RecordConfig.maxDurationLong * (w - padding * 2), horizonY, progressPaint);
            }

            for (int i = 0; i < marks.size(); i++) {
                long x = marks.get(i);
                // Each marker is a 1 dp wide, full-height bar whose right edge sits on the split
                // point.
                canvas.drawRect(x + padding - DensityUtils.dpToPx(1, getContext()), 0, x + padding, h, markerPaint);
            }
        }
    }


    public void setProgress(int progressDuration) {
        currentSegment.type = Segment.TYPE_PROGRESS;
        // Expects the total recorded so far, not the clip's own length. With totalDuration 3000
        // and progressDuration 4500, the open clip gets 1500.
        currentSegment.duration = progressDuration - totalDuration;
        invalidate();
    }


    public RecordProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public RecordProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }
}
