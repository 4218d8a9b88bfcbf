/*
 * Benchmarks each model file of one type and saves the timings as JSON in the type's metric file
 * under the app's files directory. TFLiteInterpreterPortrait reads that file when choosing a
 * model. Work happens only when the file does not yet exist, so profiling runs once unless the
 * file is deleted or a failure leaves none. Models are tried in config order, each at 1, 2 and 4
 * threads, with a fresh interpreter for every combination. Profiling stops at the first model
 * whose best latency is under 30 ms and records its index, file name and fastest thread count.
 */
package com.jalmevia.LangAIKit;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One time tool for getting the most optimized model among all models
 */
public class TFLiteProfiler {

    private static final String TAG = "TFLiteProfile";
    private static final boolean DEBUG = false;
    private static final int LATENCY_THRESHOLD_MS = 30;
    private static final int RUNS_PER_MODEL = 2;

    /**
     * Profile a model instance and create a file of metrics
     */
    public static void profile( Context context, int modelType ) {
        ModelConfig config = new ModelConfig(modelType);
        File modelMetricFile = new File( context.getFilesDir(), config.getMetricFile());

        // The existence check keeps profiling to a single run.
        if( !modelMetricFile.exists() ) {

            AssetManager mgr = context.getAssets();

            int cols = config.getOutputWidth() * config.getOutputHeight() * config.getBatchSize();
            Object[] outputBuffer;
            // Portrait outputs floats and the other types bytes, and each output buffer holds 1 *
            // cols values.
            if( modelType == ModelConfig.PORTRAIT_TYPE ) {
                outputBuffer = new float[1][cols];
            } else {
                outputBuffer = new byte[1][cols];
            }

            int width = config.getInputWidth();
            int height = config.getInputHeight();
            int channels = config.getChannels();
            int threadCount = config.getThreadCount();

            // The new buffer is zero-filled. Only timing is measured, so its contents do not
            // matter.
            ByteBuffer inputBuffer =
                    ByteBuffer.allocateDirect( width * height * channels * threadCount );

            org.tensorflow.lite.Interpreter.Options options = new org.tensorflow.lite.Interpreter.Options();
            JSONObject metricFileData;
            org.tensorflow.lite.Interpreter interpreter;
            JSONObject metrics;
            int fileIndex=0, latencyMs, bestThreads=1, minLatency;

            try {
                metricFileData = new JSONObject();
                metrics = new JSONObject();
                int [] threads = { 1, 2, 4 };
                // Find the first model that lands in the latency target
                for( String fileName : config.getModelFiles() ) {
                    minLatency = Integer.MAX_VALUE;
                    for(int numThreads : threads) {
                        options.setNumThreads( numThreads );
                        // Thread count is fixed when the interpreter is built, so the model is
                        // reloaded for each count.
                        interpreter = new org.tensorflow.lite.Interpreter(AssetFileUtils.loadModelBuffer(mgr, fileName), options);
                        try {
                        // Only the last run is timed, so the first run serves as a warm-up.
                        for (int i=0; i<RUNS_PER_MODEL; i++){
                            interpreter.run(inputBuffer, outputBuffer);
                        }
                        // Nanoseconds are truncated to whole milliseconds, so 29.9 ms counts as
                        // 29.
                        latencyMs =  (int)(interpreter.getLastNativeInferenceDurationNanoseconds() / 1000000);
                        if( latencyMs < minLatency ) {
                            minLatency = latencyMs;
                            bestThreads = numThreads;
                        }
                        // Every measured combination is recorded. For example, "m1t4" is model
                        // index 1 at 4 threads.
                        metrics.put("m"+fileIndex+"t"+numThreads, latencyMs);
                        } finally {
                            interpreter.close();
                        }
                    }
                    // The comparison is strict, so exactly 30 ms does not qualify. If no model
                    // qualifies, "model" and "threads" are never written.
                    if( minLatency < LATENCY_THRESHOLD_MS ) {
                        // First model under the latency threshold
                        metrics.put("model_file", config.getModelFile(fileIndex) );
                        metrics.put("model", fileIndex );
                        metrics.put("threads", bestThreads);
                        break;
                    }
                    fileIndex++;
                }
                metricFileData.put(config.getTypeName(), metrics);
                // Save metrics to file
                try (FileWriter fileWriter = new FileWriter(modelMetricFile, true);
                     BufferedWriter bufferedWriter = new BufferedWriter(fileWriter)) {
                    bufferedWriter.write(metricFileData.toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
