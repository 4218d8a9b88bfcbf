/*
 * Runs a TensorFlow Lite model that turns one preprocessed image into a per-pixel byte mask. The
 * constructor sizes a direct input buffer and a [1][maskWidth*maskHeight*numClasses] byte output
 * array from Params, and reads the normalisation mean and std from a JSON asset. It then builds
 * the interpreter, taking the model index and thread count from a metrics file in app storage when
 * one exists. Each run call fills the shared input buffer through ImgUtils, infers into the shared
 * output array and returns that array's only row, so every call overwrites the previous result.
 */
package com.jalmevia.LangAIKit;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;
import org.tensorflow.lite.Interpreter;

/**
 * TensorFlow Lite interpreter producing a glasses segmentation mask from a gray scaled image.
 */
public class TFLiteInterpreterGlasses implements ITFLiteInterpreter {
    private static final boolean VERBOSE = false;
    private static final String TAG = "TFLiteGlasses";

    /** The loaded TensorFlow Lite interpreter. */
    private Interpreter mTFLite;
    private Context mContext;

    private Params mParams;
    /**
     * These defaults are used only when the data-stats JSON cannot be parsed or lacks a key,
     * because the constructor catches JSONException and carries on.
     */
    private float mImgMean = 121.80908f;
    private float mImgStd = 76.201065f;

    /**
     * Model input of height*width*channels*bytes-per-element bytes. It is direct and in native
     * byte order so the interpreter can read it in place, and it is refilled before every
     * inference.
     */
    private ByteBuffer mScaledImgBuffer;
    /**
     * Batch-of-one output. Its row is also passed to ImgUtils before each inference, so
     * preprocessing sees the mask left by the last run, or all zeros on the first run.
     */
    private byte[][] mPixelClasses;
    private int maskTotalBytes;

    private JSONObject mProfileMetrics;
    private boolean mIsValid = true;

    public TFLiteInterpreterGlasses(Context context) {
        mContext = context;
        mParams = new Params(Params.GLASSES);

        int imageTotalBytes = mParams.getInputHeight() * mParams.getInputWidth() * mParams.getNumChannels() *
                mParams.getNumBytes();
        mScaledImgBuffer = ByteBuffer.allocateDirect(imageTotalBytes);
        mScaledImgBuffer.order(ByteOrder.nativeOrder());

        // One byte per element, because the output array is byte-typed.
        maskTotalBytes = mParams.getMaskWidth() * mParams.getMaskHeight() * mParams.getNumClasses();
        mPixelClasses = new byte[1][maskTotalBytes];

        // Load data stats
        AssetManager assetManager = mContext.getAssets();
        String json = FileUtils.loadJsonFromAssets(assetManager, mParams.getDataStatsFile(0));
        try {
            JSONObject obj = new JSONObject(json);
            mImgMean = Float.valueOf(obj.getString("mean"));
            mImgStd = Float.valueOf(obj.getString("std"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Load TFLite model
        try {
            // On IOException only a log line is written and mTFLite stays null.
            mTFLite = getInterpreter(assetManager);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * The returned array is the interpreter's output row itself, not a copy, so a caller must
     * finish with it before the next run or close.
     */
    @Override
    public byte[] run(long buf, int size) {
        processScaledImageBuffer(buf, size, mScaledImgBuffer);
        inferenceImage(mScaledImgBuffer, mPixelClasses);
        return mPixelClasses[0];
    }

    @Override
    public byte[] run(int[] imgData) {
        processScaledImageBuffer(imgData);
        inferenceImage(mScaledImgBuffer, mPixelClasses);

        return mPixelClasses[0];
    }

    /**
     * After sleeping delay ms, builds a fake mask without touching the model; an interrupt is
     * printed and ignored. Even indices get threshold+1 and odd indices get 0, so with a threshold
     * of 100 the mask reads 101, 0, 101, 0 and half the entries exceed the threshold. Its length
     * also multiplies by getNumBytes.
     */
    @Override
    public byte[] testRun(int delay) {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        int maskTotalBytes = mParams.getMaskWidth() * mParams.getMaskHeight() * mParams.getNumClasses() * mParams.getNumBytes();
        byte[] dummyMask = new byte[maskTotalBytes];
        for (int i = 0; i < maskTotalBytes; ++i) {
            dummyMask[i] = (i % 2 == 0) ? (byte) (mParams.getThreshold() + 1) : 0;
        }
        return dummyMask;
    }

    @Override
    public void close() {
        mScaledImgBuffer.clear();
        mTFLite.close();
    }

    /**
     * Loads the model chosen by the stored profiling metrics, falling back to the default model.
     */
    private Interpreter getInterpreter(AssetManager assetManager) throws IOException {
        // Defaults are model index 0 and 2 threads. With no metrics file, the model loads without
        // these options, so no thread count applies and mIsValid stays true.
        Interpreter.Options options = new Interpreter.Options();
        int numModel = 0;
        int numThreads = 2;

        options.setUseNNAPI(false);
        options.setInputShape(mParams.getInputWidth(), mParams.getInputHeight(), mParams.getNumChannels());

        FileInputStream fis;
        try {
            fis = new FileInputStream(new File(mContext.getFilesDir(), mParams.getModelMetricFile()));
        } catch (FileNotFoundException ex) {
            Log.e(TAG, "No profiling file: " + ex);
            return new Interpreter(FileUtils.loadEncryptedModel(assetManager, mParams.getModelFile(numModel)));
        }

        // If reading or parsing fails partway, the fallback below reuses whatever was assigned
        // before the failure. For example, a file entry with threads 4 and no model key gives
        // model 0 on 4 threads and marks the instance invalid.
        try {
            // read from file and build a string for JSONOBject
            int size = fis.available();
            byte[] buffer = new byte[size];
            fis.read(buffer);
            fis.close();

            String json = new String(buffer, StandardCharsets.UTF_8);
            JSONObject obj = new JSONObject(json);
            // Metrics are keyed by the Params type, so one file can hold entries for several model
            // kinds. A type with no entry throws JSONException and ends in the fallback.
            mProfileMetrics = obj.getJSONObject(mParams.getType());

            numThreads = mProfileMetrics.getInt("threads");
            numModel = mProfileMetrics.getInt("model");

            options.setNumThreads(numThreads);
            return new Interpreter(FileUtils.loadEncryptedModel(assetManager, mParams.getModelFile(numModel)), options);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "No model is valid");
        mIsValid = false;
        options.setNumThreads(numThreads);
        return new Interpreter(FileUtils.loadEncryptedModel(assetManager, mParams.getModelFile(numModel)), options);
    }

    /**
     * Hands the long handle, its size, both the input and mask dimensions, the current mask row
     * and the normalisation stats to ImgUtils. scaledImg is the buffer that inferenceImage reads
     * next.
     */
    private void processScaledImageBuffer(long buf, int size, ByteBuffer scaledImg) {
        ImgUtils._appendGrayDataMask(mParams.getInputWidth(), mParams.getInputHeight(), mParams.getMaskWidth(), mParams.getMaskHeight(),
                mPixelClasses[0], mImgStd, mImgMean, buf, size, scaledImg);
    }

    private void processScaledImageBuffer(int[] imgData) {
        ImgUtils.appendGrayDataMask(imgData, mPixelClasses[0], mScaledImgBuffer, mParams, mImgStd, mImgMean);
    }

    /**
     * Writes the model output into pixelClasses in place. Wall-clock time and native inference
     * time around the call are measured in milliseconds.
     */
    private void inferenceImage(ByteBuffer scaledImgBuffer, byte[][] pixelClasses) {
        long time = SystemClock.uptimeMillis();
        // Run the TensorFlow Lite model.
        mTFLite.run(scaledImgBuffer, pixelClasses);
        time = SystemClock.uptimeMillis() - time;
        long nativeTime = mTFLite.getLastNativeInferenceDurationNanoseconds() / 1000 / 1000;
    }

    @Override
    public final int getInputWidth() {return mParams.getInputWidth();}
    @Override
    public final int getInputHeight() {return mParams.getInputHeight();}
    @Override
    public final int getInputChannels() {return mParams.getNumChannels();}
    @Override
    public final int getNumClasses() {return mParams.getNumClasses();}
    @Override
    public final int getMaskWidth() {return mParams.getMaskWidth();}
    @Override
    public final int getMaskHeight() {return mParams.getMaskHeight();}
    @Override
    public final int getThreshold() { return mParams.getThreshold(); }

    /**
     * Null until a metrics file has been parsed far enough to find this type's entry.
     */
    @Override
    public final JSONObject getProfileMetrics() { return mProfileMetrics; }
    /**
     * Becomes false only when the metrics file opened but reading or parsing it then failed.
     */
    @Override
    public final boolean isValid() { return mIsValid; }
}
