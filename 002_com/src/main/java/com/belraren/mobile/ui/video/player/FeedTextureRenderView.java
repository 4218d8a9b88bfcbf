/*
 * A render view for feed cells that fills its whole measured box with the video and crops any
 * overflow instead of letterboxing. It asks for the video's own size, lets the parent's measure
 * specs decide the final box, then applies a centred scale matrix so the video covers that box. A
 * new video size triggers a layout request so the crop is measured again.
 */
package com.belraren.mobile.ui.video.player;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.TextureView;

public class FeedTextureRenderView extends TextureRenderView {
    public FeedTextureRenderView(Context context) {
        super(context);
    }

    public FeedTextureRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedTextureRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The video size is only a hint; getDefaultSize uses the spec's size for EXACTLY and
        // AT_MOST modes.
        int width = TextureView.getDefaultSize(getVideoWidth(), widthMeasureSpec);
        int height = TextureView.getDefaultSize(getVideoHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        float scaleX = (float) width * 1.0f / getVideoWidth();
        float scaleY = (float) height * 1.0f / getVideoHeight();
        // Taking the larger factor makes the video cover the box. For example, a 1080x1080 box and
        // 1920x1080 video give scaleX 0.5625 and scaleY 1.0, so the matrix stretches x by about
        // 1.78 and the sides are cropped.
        float scale = Math.max(scaleX, scaleY);

        int pivotX = width / 2;
        int pivotY = height / 2;

        Matrix matrix = new Matrix();
        matrix.setScale(scale / scaleX, scale / scaleY, pivotX, pivotY);
        setTransform(matrix);

    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        super.setVideoSize(videoWidth, videoHeight);
        // Re-runs onMeasure so the crop matrix is rebuilt for the new size.
        requestLayout();
    }
}
