/*
 * Runs the portrait segmentation model through TensorFlow Lite. The constructor builds a portrait
 * ModelConfig and allocates the reusable input buffer, output array and result bytes. It reads
 * mean and std from the first stats asset, then creates the interpreter. createInterpreter picks
 * the model file and thread count from the metric file that TFLiteProfiler writes to the app's
 * files directory. segmentFrame and segmentPixels fill the shared input buffer, run the
 * interpreter into output, and convert the values into the shared result array. That array is
 * overwritten on every call, so callers should copy it before the next call and must not overlap
 * calls.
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

/**
 * Class responsible for running portrait segmentation model inference, and providing the result.
 */
public class TFLiteInterpreterPortrait implements PortraitModel
{
    private static final String TAG = "TFLitePortrait";
    private static final boolean DEBUG = false;

    private Context context;
    private JSONObject profile;

    // Pre-allocated buffers.
    private ByteBuffer inputBuffer;
    private float[][] output;
    private byte[] result;
    private int outputSize;


    private org.tensorflow.lite.Interpreter interpreter;

    private ModelConfig config;
    private boolean modelValid = true;
    /**
     * These defaults remain in effect if the stats JSON cannot be parsed.
     */
    private float mean = 121.80908f;
    private float std = 76.201065f;

    public TFLiteInterpreterPortrait(Context context) {
        this.context = context;
        config = new ModelConfig( ModelConfig.PORTRAIT_TYPE );

        // For portrait this is 192 * 192 * 3 * 4 = 442368 bytes.
        inputBuffer = ByteBuffer.allocateDirect(getInputHeight() * getInputWidth() * getChannels() * config.getThreadCount() );
        inputBuffer.order(ByteOrder.nativeOrder());
        // 192 * 192 * 1 = 36864 mask values, one per output pixel.
        outputSize = getOutputWidth()*config.getOutputHeight()*getBatchSize();
        output = new float[1][outputSize];
        result = new byte[outputSize];
        AssetManager mgr = context.getAssets();
        // Normalization statistics always come from the stats file at index 0, whichever model
        // createInterpreter later loads.
        String statsData = AssetFileUtils.readAssetText( mgr, config.getStatsFile(0) );
        try {
            JSONObject jsonObject = new JSONObject(statsData);
            // The stats JSON holds mean and std as strings, which Float.valueOf parses.
            mean = Float.valueOf(jsonObject.getString("mean"));
            std = Float.valueOf(jsonObject.getString("std"));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        try {
            // An IOException here is only logged, and the constructor still completes.
            interpreter = createInterpreter(mgr);
        } catch (IOException ioe) {
            Log.e(TAG, ioe.toString());
        }
    }


    private void preprocess(int[] pixels) {
        ImgUtils.fillNormalizedFloatBuffer(pixels, inputBuffer, config, std, mean );
    }

    @Override
    public byte[] simulate(int ms ) {
        try {
            Thread.sleep( ms );
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Builds a fresh array rather than reusing result. Even indices get feature size + 1 =
        // 129, which the byte cast stores as -127 (0x81 unsigned), and odd indices get 0.
        int length = getOutputWidth()*config.getOutputHeight()*getBatchSize();
        byte[] simulated = new byte[length];
        for( int i=0; i<simulated.length; i++) {
            simulated[i] = ( i%2 == 0 ) ? (byte)(config.getFeatureSize()+1) : (byte)0;
        }
        return simulated;
    }

    @Override
    public byte[] segmentFrame(long requestedTimestampMs, int rotateDegrees) {
        fillInputBuffer(requestedTimestampMs, rotateDegrees, inputBuffer);
        runInference(inputBuffer, output);
        // Each output value is rounded to the nearest integer before the byte cast, so 0.6 becomes
        // 1.
        for( int i=0; i<outputSize; i++ ) {
            result[i] = (byte) Math.round( output[0][i] );
        }
        return result;
    }

    @Override
    public byte[] segmentPixels(int [] pixels) {
        preprocess(pixels);
        runInference(inputBuffer, output);
        for( int i=0; i<outputSize; i++ ) {
            // Scales values from 0..1 to 0..255, truncating the fraction: 0.5 gives 127, and 1.0
            // gives 255, stored as byte -1.
            result[i] = (byte)( output[0][i] * 255.0f );
        }
        return result;
    }

    @Override
    public final int getBatchSize() {
        return config.getBatchSize();
    }

    @Override
    public final int getChannels() {
        return config.getChannels();
    }

    @Override
    public final int getInputHeight() {
        return config.getInputHeight();
    }

    @Override
    public final int getInputWidth() {
        return config.getInputWidth();
    }

    @Override
    public final JSONObject getProfile() {
        return profile;
    }

    @Override
    public final int getFeatureSize() {
        return config.getFeatureSize() ;
    }

    @Override
    public final int getOutputWidth() {
        return config.getOutputWidth();
    }

    @Override
    public final int getOutputSpan() {
        // The span equals the output width, so row r of the mask starts at index r * 192.
        return config.getOutputWidth();
    }

    @Override
    public final boolean isModelValid() {
        return modelValid;
    }

    /**
     * Initializes an {@code Interpreter} and its model.
     */
    private org.tensorflow.lite.Interpreter createInterpreter(AssetManager mgr ) throws IOException {

        org.tensorflow.lite.Interpreter.Options options = new org.tensorflow.lite.Interpreter.Options();
        // NNAPI is off, so the model runs on the interpreter's built-in CPU kernels.
        options.setUseNNAPI(false);

        options.setInputShape( config.getInputWidth(), config.getInputHeight(), config.getChannels());

        // These defaults are used when the metric file exists but cannot be fully read.
        int fileIndex = 1;
        int nThreads = 2;

        /*
         * Previously analyzed Metric file.
         */
        FileInputStream fis = null;
        try {
            // This is the file TFLiteProfiler.profile writes for the same type. It is read from
            // the app's files directory, not from assets.
            fis = new FileInputStream(new File( context.getFilesDir(), config.getMetricFile()) );
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();

            String metricStr = new String(buffer, "UTF-8");
            JSONObject profiles = new JSONObject(metricStr);
            // The profile is stored under the "PORTRAIT" key and is also exposed through
            // getProfile.
            profile  = profiles.getJSONObject( config.getTypeName());

            nThreads = profile.getInt("threads");
            // getModelFile wraps this index modulo the two portrait models.
            fileIndex = profile.getInt("model");

            options.setNumThreads(nThreads);
            return new org.tensorflow.lite.Interpreter(AssetFileUtils.loadModelBuffer(mgr, config.getModelFile(fileIndex)), options);

        } catch (FileNotFoundException fnfe) {
            Log.e(TAG, "No profiling file: " + fnfe);
            // When no metric file exists, model index 1 loads with default interpreter options,
            // and modelValid stays true.
            return new org.tensorflow.lite.Interpreter(AssetFileUtils.loadModelBuffer(mgr, config.getModelFile(1)));
        } catch (IOException e ) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "No model is valid" );
        // The interpreter is still built and returned, and only the flag records the failure.
        modelValid = false; // set if the profile is invalid
        options.setNumThreads(nThreads);
        ByteBuffer fileBuffer = AssetFileUtils.loadModelBuffer(mgr, config.getModelFile(fileIndex));
        return new org.tensorflow.lite.Interpreter(fileBuffer, options);
    }

    private void fillInputBuffer(long requestedTimestampMs, int rotateDegrees, ByteBuffer imgData) {
        // Fills imgData for the frame at the requested timestamp and rotation, using the stats
        // loaded in the constructor.
        ImgUtils._appendRGBDataFloat(getInputWidth(), getInputHeight(), std, mean,
                requestedTimestampMs, rotateDegrees,imgData);
    }


    private void runInference(ByteBuffer imgData, float [][] output) {

        final long t1 = SystemClock.uptimeMillis();
        // The interpreter writes the results into output[0], which is reused on every call.
        interpreter.run(imgData, output);
        final long t2 = SystemClock.uptimeMillis();
        final long executionTimeInMs = interpreter.getLastNativeInferenceDurationNanoseconds()/ 1000  / 1000;
    }

    /**
     * Release interpreter to clear buffer and close.
     */
    @Override
    public void close() {
        // After close, the interpreter cannot run again, so this instance must not segment any
        // more frames.
        inputBuffer.clear();
        interpreter.close();
    }

}
