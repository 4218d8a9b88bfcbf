/*
 * Benchmarks the model files for one Params id and writes the result to the metrics file that the
 * interpreters read at startup. For each model in order, it tries 1, 2 and 4 threads on an
 * all-zero input and records every latency. It stops at the first model whose best latency is
 * under LATENCY_THRESHOLD ms, storing that model's index, file and thread count under the Params
 * type.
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
import org.tensorflow.lite.Interpreter;

public class TFLiteProfileUtils {
    private static final boolean VERBOSE = false;
    private static final String TAG = "TFLiteProfile";

    private static final int LATENCY_THRESHOLD = 30;
    private static final int TEST_LOOP = 2;

    public static void profile(Context context, int id) {
        Params params = new Params(id);

        File file = new File(context.getFilesDir(), params.getModelMetricFile());
        // An existing file means profiling has already run, so deleting the file is what triggers
        // a new measurement.
        if (file.exists()) {
            return;
        }

        AssetManager assetManager = context.getAssets();

        Object outputs;
        // PORTRAIT gets float output, matching the portrait interpreter. Other ids get byte output.
        if (id == Params.PORTRAIT) {
            outputs = new float[1][params.getMaskWidth() * params.getMaskHeight() * params.getNumClasses()];
        } else {
            outputs = new byte[1][params.getMaskWidth() * params.getMaskHeight() * params.getNumClasses()];
        }
        // Left zero-filled, because allocateDirect zeroes its contents and only latency matters
        // here.
        ByteBuffer scaledImgBuffer = ByteBuffer.allocateDirect(params.getInputWidth() * params.getInputHeight() * params.getNumChannels() *
                params.getNumBytes());
        Interpreter.Options options = new Interpreter.Options();
        int count = 0;
        int numThreads = 1;

        // Profile model performance: model vs latency.
        try {
            JSONObject jsonObj = new JSONObject();
            JSONObject jsonLatency = new JSONObject();
            int[] threads = new int[]{1, 2, 4};
            int latency;
            for (String model : params.getModelFiles()) {
                latency = Integer.MAX_VALUE;
                for(int threadNum : threads) {
                    options.setNumThreads(threadNum);
                    Interpreter tfLite = new Interpreter(AssetFileUtils.loadModelBuffer(assetManager, model), options);
                    try {

                    // Only the last of the TEST_LOOP runs is timed, because
                    // getLastNativeInferenceDurationNanoseconds reports the most recent call.
                    for (int i = 0; i < TEST_LOOP; i++) {
                        tfLite.run(scaledImgBuffer, outputs);
                    }
                    int lat = (int) (tfLite.getLastNativeInferenceDurationNanoseconds() / 1000 / 1000);
                    // For example, 45, 28 and 31 ms on 1, 2 and 4 threads keep 28 ms on 2 threads.
                    // Since 28 < 30, model 0 is chosen, and keys m0t1, m0t2 and m0t4 are recorded.
                    if (lat < latency) {
                        latency = lat;
                        numThreads = threadNum;
                    }
                    jsonLatency.put("m" + count + "t" + threadNum, lat);
                    } finally {
                        tfLite.close();
                    }
                }
                // If no model gets under the threshold, only the mXtY latencies are written. An
                // interpreter reading this file then finds no threads or model key and takes its
                // invalid fallback.
                if (latency < LATENCY_THRESHOLD) {
                    jsonLatency.put("model_file", params.getModelFile(count));
                    jsonLatency.put("model", count);
                    jsonLatency.put("threads", numThreads);
                    break;
                }
                ++count;
            }

            jsonObj.put(params.getType(), jsonLatency);

            // Append mode only creates the file here, because the early return leaves only the
            // case where it did not exist.
            try (FileWriter writer = new FileWriter(file, true);
                 BufferedWriter bw = new BufferedWriter(writer)) {
                bw.write(jsonObj.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
