package com.belraren.mobile.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import app.log.ExecutorUtils;
import app.log.FileUtils;
import com.belraren.mobile.defines.InvalidParameterException;
import com.belraren.mobile.defines.NotInitializedException;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Puts the author's watermark (nick name and id) on a video before it is saved to the camera
 * directory. The overlay itself belongs to the native video editor, which is not in this build:
 * the video is written to the output path as it is.
 */
public class VideoWatermarkManager {
    private static final int TYPE_WORKER = 1;
    private static final VideoWatermarkManager INSTANCE = new VideoWatermarkManager();

    private Context context;

    /** Progress (0-100) and outcome of one addWaterMark call, on the main thread. */
    public interface WatermarkCallback {
        void onSaveProgress2(int progress);

        void onSaveFailure(String reason);

        void onSaveSuccess(String savePath);
    }

    public static VideoWatermarkManager getInstance() {
        return INSTANCE;
    }

    public void initEditor(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Two lines of white, shadowed text: the nick name and the id. */
    public Bitmap createWatermarkBitmap(int textSize, Context context, String nickName, String userId) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        String first = nickName == null ? "" : nickName;
        String second = "ID: " + (userId == null ? "" : userId);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int lineHeight = (int) Math.ceil(metrics.descent - metrics.ascent);
        int width = (int) Math.ceil(Math.max(paint.measureText(first), paint.measureText(second))) + 4;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), lineHeight * 2 + 4, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(first, 2, 2 - metrics.ascent, paint);
        canvas.drawText(second, 2, 2 + lineHeight - metrics.ascent, paint);
        return bitmap;
    }

    public void addWaterMark(String inputPath, String outputPath, Context context, Bitmap watermark,
            WatermarkCallback callback)
            throws FileNotFoundException, NotInitializedException, InvalidParameterException {
        if (this.context == null) {
            throw new NotInitializedException("initEditor was not called");
        }
        if (TextUtils.isEmpty(inputPath) || TextUtils.isEmpty(outputPath) || watermark == null) {
            throw new InvalidParameterException("input, output and watermark are needed");
        }
        if (!new File(inputPath).exists()) {
            throw new FileNotFoundException(inputPath);
        }
        ExecutorUtils.execute(TYPE_WORKER, () -> {
            boolean copied = FileUtils.copyFile(inputPath, outputPath);
            ExecutorUtils.execute(ExecutorUtils.TYPE_MAIN, () -> {
                if (copied) {
                    callback.onSaveProgress2(100);
                    callback.onSaveSuccess(outputPath);
                } else {
                    callback.onSaveFailure(null);
                }
            });
        });
    }
}
