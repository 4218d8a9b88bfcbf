/*
 * Shows a draggable slice of a track image so the user can choose which part of a song to use.
 * init scales a drawable to exactly viewWidth by viewHeight on an io thread. updateCutBitmap crops
 * a cutWidth-wide slice from it at offsetX, and onDraw paints that slice at the same x, so only
 * the chosen window appears. setMusicCutParams and setPlayPosition move or size the window from
 * code, a drag moves it by hand, and lifting the finger reports offsetX as a fraction of the
 * width. release recycles both bitmaps.
 */
package com.belraren.mobile.ui.record.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belraren.shortvideo.R;

import app.util.DensityUtils;
import app.util.ScreenMetrics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MusicCutView extends View {

    /**
     * Reference track size whose ratio fixes the view height: a view 678 px wide is 84 px tall,
     * and one 339 px wide is 42 px tall.
     */
    private static final int BASE_WIDTH = 678;
    private static final int TRACK_HEIGHT = 84;

    private Bitmap snapBitmap;
    private Bitmap cutBitmap;

    //截图宽度
    private int viewWidth;
    private int viewHeight;

    /**
     * Width of the visible slice in pixels; 0 means nothing is drawn.
     */
    private int cutWidth = 0;

    private long musicDuration = 0;

    // 定位初始x轴坐标
    private int offsetX;
    // 定位x轴坐标
    private float lastTouchX;

    private Paint paint;

    private OnMusicCutListener listener;
    /**
     * Cleared by reset and set again by setMusicCutParams; onDraw paints nothing while it is
     * false.
     */
    private boolean visible = true;

    public MusicCutView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public MusicCutView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MusicCutView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("CheckResult")
    private void init(Context context) {
        // Width is the screen width less 146 dp. Both sizes are fixed here, and onMeasure reports
        // them whatever specs the parent passes.
        this.viewWidth = ScreenMetrics.getInstance().getScreenWidth() - DensityUtils.dpToPx(146.0F, context);
        this.viewHeight = (int) ((1.0f * viewWidth) / BASE_WIDTH * TRACK_HEIGHT);
        this.paint = new Paint();

        // updateCutBitmap runs on the UI thread once the snapshot arrives, so cut parameters set
        // earlier take effect and are drawn at that point.
        Observable.just(context)
                .subscribeOn(Schedulers.io())
                .map(context1 ->
                        loadSnapBitmap(context1, R.drawable.music_track_snap)
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Bitmap>) bitmap -> {
                    this.snapBitmap = bitmap;
                    updateCutBitmap();
                    invalidate();
                });
    }

    /**
     * The previous cut is always recycled first. The window is clamped to the view, e.g. offsetX
     * 500 and cutWidth 300 in a 678 view become offsetX 378. The crop relies on the snapshot
     * being exactly viewWidth by viewHeight.
     */
    private void updateCutBitmap() {
        if (null == snapBitmap) {
            return;
        }
        if (null != cutBitmap && !cutBitmap.isRecycled()) {
            cutBitmap.recycle();
            cutBitmap = null;
        }
        if (cutWidth <= 0) {
            return;
        }
        if (offsetX + cutWidth > viewWidth) {
            offsetX = viewWidth - cutWidth;
        }
        cutBitmap = Bitmap.createBitmap(snapBitmap, offsetX, 0, cutWidth, viewHeight);
    }

    public float getRelative() {
        // Window start as a share of the width: offsetX 150 in a 600 px view gives 0.25. Returns 0
        // while the width is not positive.
        return viewWidth > 0 ? (float) offsetX / viewWidth : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!visible || null == cutBitmap || cutBitmap.isRecycled() || null == paint)
            return;
        canvas.drawBitmap(cutBitmap, (float) offsetX, 0, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * 拖动选择裁剪部分
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                // A press outside the current window returns false, so the view gets no further
                // events for that gesture and the window stays put.
                if (lastTouchX < offsetX || lastTouchX > offsetX + cutWidth) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves by the finger's change since the last event. A move that would push the
                // window past either edge is dropped instead of clamped, but lastTouchX still
                // advances, so the finger and the window drift apart by that amount.
                int newX = (int) (offsetX + event.getX() - lastTouchX);
                if (newX >= 0 && newX + cutWidth <= viewWidth) {
                    offsetX = newX;
                    updateCutBitmap();
                    invalidate();
                }
                lastTouchX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_POINTER_UP:
                // The new position is reported only when the finger lifts, not on every move.
                if (listener != null && viewWidth > 0) {
                    listener.onPositionChanged((float) offsetX / viewWidth);
                }
                break;
            default:
                break;
        }
        return true;
    }

    public void reset() {
        // Hides the view without recycling cutBitmap, which stays in memory until updateCutBitmap
        // or release runs.
        offsetX = 0;
        cutWidth = 0;
        musicDuration = 0;
        visible = false;
        invalidate();
    }

    public void setMusicDuration(long duration) {
        this.musicDuration = duration;
    }

    /**
     * 设置音乐特效的截取参数
     */
    public void setMusicCutParams(long start, long stop) {
        // A zero start or stop leaves the window unchanged.
        if (start == 0 || stop == 0) {
            return;
        }
        if (start > stop) {
            start = stop;
        }
        // Both values are scaled by stop: offsetX by musicDuration/stop and cutWidth by
        // start/stop. With viewWidth 600, musicDuration 10000, start 20000 and stop 40000, this
        // gives offsetX 150 and cutWidth 300. A start above stop is lowered to stop, which makes
        // the slice full width.
        offsetX = (int) (viewWidth * (musicDuration / (float) stop));
        cutWidth = (int) (viewWidth * (start / (float) stop));
        visible = true;
        updateCutBitmap();
        invalidate();
    }

    /** Moves the window's start to position (ms into the song). */
    public void setPlayPosition(long position) {
        // Nothing moves until setMusicDuration has set a positive duration. With duration 60000
        // and position 15000 in a 600 px view, offsetX becomes 150; updateCutBitmap then pulls it
        // back if the slice would run past the right edge.
        if (musicDuration <= 0) {
            return;
        }
        offsetX = (int) (viewWidth * (position / (float) musicDuration));
        updateCutBitmap();
        invalidate();
    }

    public void setOnMusicCutListener(OnMusicCutListener listener) {
        this.listener = listener;
    }


    private Bitmap loadSnapBitmap(Context context, int res) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at a reduced sample size when the view is narrower than 678 px; a 300 px view
        // gives round(2.26) = 2. The result is then rescaled to exactly viewWidth by viewHeight so
        // the crops in updateCutBitmap stay inside the bitmap.
        int inSampleSize = BASE_WIDTH > viewWidth ?
                Math.round((float) BASE_WIDTH / (float) viewWidth) : 1;
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        Bitmap tmpBmp = BitmapFactory.decodeResource(context.getResources(), res, options);
        // A failed decode yields null.
        if(tmpBmp == null){
            return null;
        }
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            tmpBmp.compress(Bitmap.CompressFormat.WEBP, 90, bos);
        }finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        int width = tmpBmp.getWidth();
        int height = tmpBmp.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidht = ((float) viewWidth) / width;
        float scaleHeight = ((float) viewHeight) / height;
        matrix.postScale(scaleWidht, scaleHeight);
        // The scaled copy replaces the decoded bitmap, which is recycled right away.
        Bitmap resultBmp = Bitmap.createBitmap(tmpBmp, 0, 0, width, height, matrix, false);
        tmpBmp.recycle();
        return resultBmp;
    }

    public void release() {
        // Each bitmap is recycled only when present and not already recycled, and the field is
        // then nulled, so a second call does nothing.
        if (null != snapBitmap && !snapBitmap.isRecycled()) {
            snapBitmap.recycle();
            snapBitmap = null;
        }
        if (null != cutBitmap && !cutBitmap.isRecycled()) {
            cutBitmap.recycle();
            cutBitmap = null;
        }
    }

    public interface OnMusicCutListener {
        /**
         * relative is offsetX divided by the view width, which lies between 0 and 1 while the
         * window stays in bounds.
         */
        void onPositionChanged(float relative);
    }
}
