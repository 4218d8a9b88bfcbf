/*
 * Runs a TensorFlow Lite model on a preprocessed image and converts its float per-pixel output
 * into a byte mask. Setup follows the glasses interpreter: a direct input buffer and a
 * [1][maskWidth*maskHeight*numClasses] float array are sized from Params, and mean and std are
 * read from a JSON asset. The interpreter then takes its model index and thread count from a
 * stored metrics file when one exists. Each run fills the shared input buffer through ImgUtils,
 * infers into the float array, and writes converted values into mResults, which every call reuses
 * and returns.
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
 * TensorFlow Lite interpreter producing a portrait segmentation mask from an RGB image.
 */
public class TFLiteInterpreterPortrait implements ITFLiteInterpreter {
    private static final boolean VERBOSE = false;
    private static final String TAG = "TFLitePortrait";

    /** The loaded TensorFlow Lite interpreter. */
    private Interpreter mTFLite;
    private Context mContext;

    private Params mParams;
    /**
     * These defaults are used only when the data-stats JSON cannot be parsed or lacks a key, since
     * JSONException is caught and the constructor continues.
     */
    private float mImgMean = 121.80908f;
    private float mImgStd = 76.201065f;

    /**
     * Direct, native-order input of height*width*channels*bytes-per-element bytes, refilled before
     * every inference.
     */
    private ByteBuffer mScaledImgBuffer;
    /**
     * Raw model output: a batch of one holding one float per mask element.
     */
    private float[][] mPixelClasses;
    /**
     * Byte form of the output returned to callers. Both run methods write into this same array.
     */
    private byte[] mResults;
    private int maskTotalBytes;

    private JSONObject mProfileMetrics;
    private boolean mIsValid = true;

    public TFLiteInterpreterPortrait(Context context) {
        mContext = context;
        mParams = new Params(Params.PORTRAIT);

        int imageTotalBytes = mParams.getInputHeight() * mParams.getInputWidth() * mParams.getNumChannels() *
                mParams.getNumBytes();
        mScaledImgBuffer = ByteBuffer.allocateDirect(imageTotalBytes);
        mScaledImgBuffer.order(ByteOrder.nativeOrder());

        maskTotalBytes = mParams.getMaskWidth() * mParams.getMaskHeight() * mParams.getNumClasses();
        mPixelClasses = new float[1][maskTotalBytes];
        mResults = new byte[maskTotalBytes];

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
     * Rounds each float to the nearest integer before the byte cast, so 0.6 becomes 1 and 0.4
     * becomes 0. The array returned is mResults itself, so it is overwritten by the next run.
     */
    @Override
    public byte[] run(long buf, int size) {
        processScaledImageBuffer(buf, size, mScaledImgBuffer);
        inferenceImage(mScaledImgBuffer, mPixelClasses);

        for (int i = 0; i < maskTotalBytes; ++i) {
            mResults[i] = (byte) Math.round(mPixelClasses[0][i]);
        }
        return mResults;
    }

    /**
     * Scales by 255 and truncates instead of rounding. For example, 0.6 gives 153 (stored as the
     * signed byte -103) and 0.999 gives 254, where the other run method would give 1 for both.
     */
    @Override
    public byte[] run(int[] imgData) {
        processScaledImageBuffer(imgData);
        inferenceImage(mScaledImgBuffer, mPixelClasses);

        for (int i = 0; i < maskTotalBytes; ++i) {
            mResults[i] = (byte) (int) (mPixelClasses[0][i] * 255f);
        }
        return mResults;
    }

    /**
     * After sleeping delay ms, returns a fake mask without running the model; an interrupt is
     * printed and ignored. Even indices hold threshold+1 and odd indices hold 0, for example 101,
     * 0, 101, 0 with a threshold of 100. The length equals mResults, one byte per mask element.
     */
    @Override
    public byte[] testRun(int delay) {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        int maskTotalBytes = mParams.getMaskWidth() * mParams.getMaskHeight() * mParams.getNumClasses();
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
        // Defaults here are model index 1 and 2 threads. They are used when the metrics file is
        // missing (loaded without any options) or when it cannot be read or parsed.
        Interpreter.Options options = new Interpreter.Options();
        int numModel = 1;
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

        // A failure partway through falls to the fallback below with whatever was already
        // assigned. For example, an entry with threads 4 and no model key loads model 1 on 4
        // threads and sets mIsValid to false.
        try {
            // read from file and build a string for JSONOBject
            int size = fis.available();
            byte[] buffer = new byte[size];
            fis.read(buffer);
            fis.close();

            String json = new String(buffer, StandardCharsets.UTF_8);
            JSONObject obj = new JSONObject(json);
            // The entry is looked up by the Params type. A missing entry throws JSONException and
            // leads to the fallback.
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
     * Hands the long handle, its size, the input dimensions and the normalisation stats to
     * ImgUtils to fill scaledImg. Unlike the glasses path, no mask row is passed.
     */
    private void processScaledImageBuffer(long buf, int size, ByteBuffer scaledImg) {
        ImgUtils._appendRGBDataFloat(mParams.getInputWidth(), mParams.getInputHeight(), mImgStd, mImgMean, buf, size, scaledImg);
    }

    /**
     * Fills mScaledImgBuffer from the int array using the Params sizes and the same mean and std.
     */
    private void processScaledImageBuffer(int[] imgData) {
        ImgUtils.appendRGBDataFloat(imgData, mScaledImgBuffer, mParams, mImgStd, mImgMean);
    }

    /**
     * Writes the model output into pixelClasses in place. Wall-clock time and native inference
     * time are measured in milliseconds around the call.
     */
    private void inferenceImage(ByteBuffer scaledImgBuffer, float[][] pixelClasses) {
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
     * Becomes false only when the metrics file opened but reading or parsing it failed.
     */
    @Override
    public final boolean isValid() { return mIsValid; }
}
