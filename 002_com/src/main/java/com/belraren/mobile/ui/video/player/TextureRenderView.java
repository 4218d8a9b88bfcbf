/*
 * A TextureView that sizes itself to keep the video's aspect ratio within the screen and handles
 * rotation. When ratio mode is on and the video size is known, it clamps the default size to the
 * screen width and available height, then derives one side from the other using the video ratio.
 * For a 90 or 270 degree rotation the two measured sides are swapped, and the pivot is kept at the
 * centre so the rotation turns the view in place.
 */
package com.belraren.mobile.ui.video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import app.util.ScreenMetrics;

/**
 * 播放器渲染控件
 */
public class TextureRenderView extends TextureView {

    private int sampleAspectNum, sampleAspectDen; // 采样宽高比

    private boolean ratioConsistent; // 是否为等比例播放器尺寸
    /**
     * Degrees reported by the player; only 90 and 270 swap the measured sides.
     */
    private int videoRotation = 0;
    /**
     * Set only through setVideoSize; while 0 the aspect-ratio branch in onMeasure is skipped.
     */
    private int videoHeight;
    private int videoWidth;

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public TextureRenderView(Context context) {
        super(context);
    }

    public TextureRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextureRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = TextureView.getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = TextureView.getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        if (ratioConsistent && videoWidth > 0 && videoHeight > 0) {
            float videoViewMaxWidth = (float) ScreenMetrics.getInstance().getScreenWidth();
            float videoViewMaxHeight = (float) ScreenMetrics.getInstance().getAvailableHeight();

            if (width > videoViewMaxWidth) {
                width = (int) videoViewMaxWidth;
            }
            if (height > videoViewMaxHeight) {
                height = (int) videoViewMaxHeight;
            }

            float videoRatio = (float) videoWidth / videoHeight;
            // A portrait video or a landscape screen fits by height, otherwise by width. For
            // example, a 1920x1080 video on a 1080x1920 screen keeps width 1080, and height
            // becomes 1080 / 1.777, about 607.
            if (videoWidth < videoHeight || videoViewMaxWidth > videoViewMaxHeight) {
                width = (int) (height * videoRatio);
            } else {
                height = (int) (width / videoRatio);
            }
        }
        if (videoRotation == 90 || videoRotation == 270) {
            setMeasuredDimension(height, width);
        } else {
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A centre pivot makes setRotation turn the view about its middle.
        setPivotX(w / 2);
        setPivotY(h / 2);
    }

    public void setRatioConsistent(boolean ratioConsistent) {
        this.ratioConsistent = ratioConsistent;
    }

    public void setVideoRotation(int degree) {
        videoRotation = degree;
        // The view itself is rotated, so onMeasure must swap width and height to match.
        setRotation(degree);
    }

    public void setVideoSampleAspectRatio(int num, int den) {
        sampleAspectNum = num;
        sampleAspectDen = den;
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        // Only stores the size; it is read on the next measure pass.
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }
}
