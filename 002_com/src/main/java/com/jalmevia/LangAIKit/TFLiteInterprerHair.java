/*
 * Runs a TensorFlow Lite segmentation model configured by ModelConfig.HAIR_TYPE behind the
 * PortraitModel interface. The constructor sizes one input buffer and one output array from the
 * config and reads mean and std from a stats asset. It then builds the interpreter from the model
 * variant and thread count found in a profiling JSON file under the app's files directory.
 * segmentFrame and segmentPixels both fill inputBuffer, run the model into outputBytes and return
 * outputBytes[0], the same array on every call. That array is also the mask for filling the next
 * input, so each result feeds the following frame and the first frame sees a zero mask. Calls must
 * not overlap, because they share both buffers.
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

public class TFLiteInterprerHair implements PortraitModel {

    private static final String TAG = "TFLiteHair";
    private static final boolean DEBUG = false;

    private ModelConfig modelConfig;

    private Context appContext;
    private Interpreter interpreter;

    private ByteBuffer inputBuffer;
    /**
     * A single row matches the interpreter's two-dimensional output; row 0 holds outputSize bytes,
     * one per output cell.
     */
    private byte [][] outputBytes;
    private int outputSize;

    /**
     * Stays true unless reading the profiling file fails with a JSON error or with an I/O error
     * other than a missing file.
     */
    private boolean modelValid;
    /**
     * Null when the profiling file is missing or fails before the type's entry is read.
     */
    private JSONObject profile;

    /**
     * These defaults remain only if the stats asset cannot be parsed as JSON; a non-numeric "mean"
     * or "std" string throws NumberFormatException out of the constructor instead.
     */
    private float mean = 121.80908f;
    private float std = 76.201065f;


    public TFLiteInterprerHair(final Context context) {
        modelValid = true;
        appContext = context;

        modelConfig = new ModelConfig(ModelConfig.HAIR_TYPE);

        // One byte per channel per input pixel, times the thread count; e.g. 256 by 256 with 2
        // channels and thread count 1 gives 131072 bytes.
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

        String statsConfig = AssetFileUtils.readAssetText(assets, modelConfig.getStatsFile(0));
        try {
            JSONObject configJson = new JSONObject(statsConfig);
            mean = Float.valueOf(configJson.getString("mean"));
            std = Float.valueOf(configJson.getString("std"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // If loading throws, interpreter stays null, and later segment or close calls fail
            // with NullPointerException.
            interpreter = loadInterpreter(assets);
        } catch (IOException ex) {
            Log.e(TAG, ex.toString());
        }
    }


    /**
     * The previous output serves as the mask; because std and mean are passed in that order,
     * fillGreenAlphaBuffer rescales each mask value as value / 255 * mean + std.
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
     * After close the interpreter cannot run again, so this object must not be used for
     * segmentation afterwards.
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
     * The row stride equals the output width because each output cell is one byte.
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
        // The pixel array must hold at least input width times input height ints.
        fillMaskInput(frame);
        runInterpreter(inputBuffer, outputBytes);
        return outputBytes[0];
    }

    /**
     * Sleeps for delay milliseconds and returns a new array without using the interpreter; an
     * interrupt ends the sleep early and is only printed.
     */
    @Override
    public byte[] simulate(final int delay) {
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
        // The size also multiplies by thread count, so it can exceed outputBytes[0]; e.g.
        // featureSize 1 fills 2, 0, 2, 0, and so on.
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
     * Picks the model index and thread count from this type's entry in the profiling file; the
     * fallback load at the end can still throw IOException to the constructor.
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
            // The file is keyed by the config's type name, and that entry must hold the int fields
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
            // Without a profiling file, the first model variant loads with default options, so
            // neither the thread count nor the input shape set above applies, and modelValid stays
            // true.
            Log.e(TAG, "No profiling file: " + ex);
            return new Interpreter(AssetFileUtils.loadModelBuffer(assets,
                    modelConfig.getModelFile(0)));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only after an I/O or JSON error; threads and model keep whatever was read before
        // the failure, e.g. threads from the file and model 0 if "model" was missing.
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
        // The native call receives the previous output as the mask, std as scale and mean as
        // offset, following the parameter order of _appendGrayDataMask.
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
        // run writes the result into outputBytes[0] in place, which is where both segment methods
        // take their return value from.
        interpreter.run(inputBuffer, outputBytes);
        long endMsTime = SystemClock.uptimeMillis();
        long inferenceMs = interpreter.getLastNativeInferenceDurationNanoseconds() / 1000L / 1000L;
    }
}
