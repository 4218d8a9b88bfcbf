/*
 * Runs a TensorFlow Lite segmentation model configured by ModelConfig.GLASSES_TYPE behind the
 * PortraitModel interface. The constructor sizes one input buffer and one output array, reads mean
 * and std from a stats asset, and loads the interpreter with the model variant and thread count
 * from a profiling JSON file in the app's files directory. Both segment methods fill inputBuffer,
 * run the model into outputBytes and return outputBytes[0], which is reused on every call. That
 * array doubles as the mask for the next input, so results carry over between frames, and the
 * first frame sees a zero mask. The two buffers are shared, so segmentation calls must not run
 * concurrently.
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

import org.json.JSONException;
import org.json.JSONObject;
import org.tensorflow.lite.Interpreter;

public class TFLiteInterpreterGlasses implements PortraitModel {
    private static final String TAG = "TFLiteGlasses";
    private static final boolean DEBUG = false;

    private ModelConfig modelConfig;

    private Context appContext;
    private Interpreter interpreter;

    private ByteBuffer inputBuffer;
    /**
     * Holds one row of outputSize bytes to match the interpreter's two-dimensional output; segment
     * results are read from row 0.
     */
    private byte [][] outputBytes;
    private int outputSize;

    /**
     * Turns false only when the profiling file exists but reading or parsing it fails.
     */
    private boolean modelValid;
    /**
     * Stays null if the profiling file is missing or fails to parse before this type's entry is
     * reached.
     */
    private JSONObject profile;

    /**
     * Overwritten from the stats asset; they remain only when that text is not valid JSON, while a
     * non-numeric value throws NumberFormatException from the constructor.
     */
    private float mean = 121.80908f;
    private float std = 76.201065f;

    public TFLiteInterpreterGlasses(final Context context) {
        modelValid = true;
        appContext = context;
        modelConfig = new ModelConfig(ModelConfig.GLASSES_TYPE);

        // One byte per channel per input pixel, times the thread count; e.g. 128 by 128 with 2
        // channels and thread count 2 gives 65536 bytes.
        int bufSize = modelConfig.getInputHeight()
                * modelConfig.getInputWidth()
                * modelConfig.getChannels()
                * modelConfig.getThreadCount();
        inputBuffer = ByteBuffer.allocateDirect(bufSize);
        inputBuffer.order(ByteOrder.nativeOrder());
        outputSize = modelConfig.getOutputWidth() *
                modelConfig.getOutputHeight() *
                modelConfig.getBatchSize();
        outputBytes = new byte[1][outputSize];

        final AssetManager assets = appContext.getAssets();
        String statsConfig = AssetFileUtils.readAssetText(assets,
                modelConfig.getStatsFile(0));
        try {
            JSONObject configJson = new JSONObject(statsConfig);
            mean = Float.valueOf(configJson.getString("mean"));
            std = Float.valueOf(configJson.getString("std"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // A failed load leaves interpreter null, so later segment or close calls throw
            // NullPointerException.
            interpreter = loadInterpreter(assets);
        } catch (IOException ex) {
            Log.e(TAG, ex.toString());
        }
    }


    /**
     * Reuses the last output as the mask; with std and mean passed in this order,
     * fillGreenAlphaBuffer computes value / 255 * mean + std for each mask byte.
     */
    private void fillMaskInput(int[] frame) {
        ImgUtils.fillGreenAlphaBuffer(frame, outputBytes[0],
                inputBuffer,
                modelConfig,
                std,
                mean);
    }

    @Override
    public byte[] segmentFrame(long addr, int type) {
        appendMaskData(addr, type, inputBuffer);
        runInterpreter(inputBuffer, outputBytes);
        return outputBytes[0];
    }

    @Override
    public final int getFeatureSize() {
        return modelConfig.getFeatureSize();
    }

    /**
     * Once closed the interpreter cannot run, so no segment call may follow.
     */
    @Override
    public void close() {
        inputBuffer.clear();
        interpreter.close();
    }

    @Override
    public final int getBatchSize() {
        return modelConfig.getBatchSize();
    }

    @Override
    public final int getOutputWidth() {
        return modelConfig.getOutputWidth();
    }

    @Override
    public final boolean isModelValid() {
        return modelValid;
    }

    @Override
    public final JSONObject getProfile() {
        return profile;
    }

    /**
     * Equal to the output width because each output cell takes one byte.
     */
    @Override
    public final int getOutputSpan() {
        return modelConfig.getOutputWidth();
    }

    @Override
    public final int getInputHeight() {
        return modelConfig.getInputHeight();
    }

    @Override
    public final int getInputWidth() {
        return modelConfig.getInputWidth();
    }

    @Override
    public byte[] segmentPixels(int [] frame) {
        // Requires at least input width times input height pixels in row-major order.
        fillMaskInput(frame);
        runInterpreter(inputBuffer, outputBytes);
        return outputBytes[0];
    }

    /**
     * Waits delay milliseconds and builds a fresh array without the interpreter; an interrupt cuts
     * the wait short and is only printed.
     */
    @Override
    public byte[] simulate(int delay) {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        //Generate a suitable fake result
        int outSize = modelConfig.getOutputWidth() *
                modelConfig.getOutputHeight() *
                modelConfig.getBatchSize() *
                modelConfig.getThreadCount();

        // Thread count enters the size, so the array can be longer than outputBytes[0]; e.g.
        // featureSize 3 yields 4, 0, 4, 0, and so on.
        byte [] fakeData = new byte [outSize];
        for (int idx = 0; idx < outSize; idx++) {
            if (idx % 2 == 0) {
                fakeData[idx] = (byte) (modelConfig.getFeatureSize()+1);
            } else {
                fakeData[idx] = 0;
            }
        }

        return fakeData;
    }

    /**
     * Reads this type's entry from the profiling file to choose the model index and thread count;
     * the fallback at the end may still throw IOException.
     */
    private Interpreter loadInterpreter(final AssetManager assets) throws IOException {
        final Interpreter.Options opt = new Interpreter.Options();
        opt.setUseNNAPI(false);

        opt.setInputShape(modelConfig.getInputWidth(),
                modelConfig.getInputHeight(),
                modelConfig.getChannels());

        int threads = 2;
        int model = 0;
        try {
            // The JSON is keyed by the config's type name, and its entry must hold int fields
            // threads and model.
            FileInputStream fis = new FileInputStream(new File(appContext.getFilesDir(),
                    modelConfig.getMetricFile()));
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
            String content = new String(buffer, "UTF-8");
            JSONObject jObj = new JSONObject(content);
            profile = jObj.getJSONObject(modelConfig.getTypeName());
            threads = profile.getInt("threads");
            model = profile.getInt("model");
            opt.setNumThreads(threads);

            return new Interpreter(AssetFileUtils.loadModelBuffer(assets,
                    modelConfig.getModelFile(model)), opt);

        } catch (FileNotFoundException ex) {
            // A missing profiling file loads model variant 0 with default options, skipping the
            // thread count and input shape above, and leaves modelValid true.
            Log.e(TAG, "No profiling file: " + ex);
            return new Interpreter(AssetFileUtils.loadModelBuffer(assets,
                    modelConfig.getModelFile(0)));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only I/O or JSON failures reach here; threads and model keep what was read before the
        // failure, e.g. threads from the file and model 0 if "model" was absent.
        Log.d(TAG, "No model is valid");
        modelValid = false;
        opt.setNumThreads(threads);
        return new Interpreter(AssetFileUtils.loadModelBuffer(assets,
                modelConfig.getModelFile(model)), opt);
    }

    @Override
    public final int getChannels() {
        return modelConfig.getChannels();
    }

    private void appendMaskData(long addr, int type, ByteBuffer inputBuffer) {
        // Passes the previous output as the mask, std as scale and mean as offset, in the
        // parameter order of _appendGrayDataMask.
        ImgUtils._appendGrayDataMask(modelConfig.getInputWidth(),
                modelConfig.getInputHeight(),
                modelConfig.getOutputWidth(),
                modelConfig.getOutputHeight(),
                outputBytes[0],
                std,
                mean,
                addr, //video frame buffer
                type,
                inputBuffer);
    }

    private void runInterpreter(ByteBuffer inputBuffer, byte [][] outputBytes) {
        long startMsTime = SystemClock.uptimeMillis();
        // The model output lands in outputBytes[0] in place, which is what both segment methods
        // return.
        interpreter.run(inputBuffer, outputBytes);
        long endMsTime = SystemClock.uptimeMillis();
        long inferenceMs = interpreter.getLastNativeInferenceDurationNanoseconds() / 1000L / 1000L;
    }
}
