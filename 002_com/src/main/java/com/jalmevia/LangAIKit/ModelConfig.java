/*
 * Holds the fixed settings for three segmentation model types: glasses, hair and portrait. The
 * constructor copies one type's input and output sizes, channel count, thread count and asset file
 * names into instance fields. Callers then read those settings through package-private getters.
 * TFLiteInterpreterPortrait and TFLiteProfiler both build one of these to size their buffers. They
 * also use it to name the model, stats and metric files they open. Model and stats file names live
 * in parallel arrays, so a single index selects a matching model and stats pair.
 */
package com.jalmevia.LangAIKit;

/**
 * Tensorflow model config
 */
class ModelConfig {

    /**
     * These codes are also indexes into TYPE_NAMES, so their values must match that array's order.
     */
    static final int GLASSES_TYPE = 0;
    static final int HAIR_TYPE = 1;
    static final int PORTRAIT_TYPE = 2;

    /**
     * getTypeName returns these names, and they serve as the top-level keys in the metric JSON
     * written by TFLiteProfiler and read by TFLiteInterpreterPortrait.
     */
    static final String[] TYPE_NAMES = {"GLASSES", "HAIR", "PORTRAIT"};

    private static final int GLASSES_INPUT_WIDTH = 448;
    private static final int GLASSES_INPUT_HEIGHT = 448;
    /**
     * The glasses output is half the input in each dimension, 224 against 448.
     */
    private static final int GLASSES_OUTPUT_WIDTH = 224;
    private static final int GLASSES_OUTPUT_HEIGHT = 224;
    private static final int GLASSES_CHANNELS = 2;
    private static final String GLASSES_METRIC_FILE ="glasses.metric.json";

    private static final String [] GLASSES_MODEL_FILES = {
            "gl-ea8ae1bd-a665-4465-987f-eee000113e42.processed.tflite",
    };

    /**
     * Each stats entry must sit at the same index as its model file in the matching model array.
     */
    private static final String [] GLASSES_STATS_FILES = {
            "gl-ea8ae1bd-a665-4465-987f-eee000113e42.data_stats.json",
    };

    private static final int HAIR_INPUT_WIDTH = 256;
    private static final int HAIR_INPUT_HEIGHT = 256;
    private static final int HAIR_OUTPUT_WIDTH = 256;
    private static final int HAIR_OUTPUT_HEIGHT = 256;
    private static final int HAIR_CHANNELS = 2;
    private static final String HAIR_METRIC_FILE ="hair.metric.json";

    private static final String [] HAIR_MODEL_FILES = {
            "ha-e51fd1f4-b081-484a-b7f8-be62e49f510f.processed.tflite",
    };

    private static final String [] HAIR_STATS_FILES = {
            "ha-e51fd1f4-b081-484a-b7f8-be62e49f510f.data_stats.json",
    };

    /**
     * Portrait input has 3 channels, while glasses and hair use 2.
     */
    private static final int PORTRAIT_CHANNELS = 3;
    private static final int PORTRAIT_INPUT_WIDTH = 192;
    private static final int PORTRAIT_INPUT_HEIGHT = 192;
    private static final int PORTRAIT_OUTPUT_WIDTH = 192;
    private static final int PORTRAIT_OUTPUT_HEIGHT = 192;
    private static final String PORTRAIT_METRIC_FILE ="portrait.metric.json";

    /**
     * Portrait is the only type with two candidate models. TFLiteProfiler stores the chosen index
     * under the key "model".
     */
    private static final String [] PORTRAIT_MODEL_FILES = {
            "po-b47ebfe0-df63-44c8-b607-595a7394e2b4.processed.tflite",
            "po-3e224dd5-4de6-4c9e-accb-bc5c1c472b0c.processed.tflite",
    };

    private static final String [] PORTRAIT_STATS_FILES = {
            "po-b47ebfe0-df63-44c8-b607-595a7394e2b4.data_stats.json",
            "po-3e224dd5-4de6-4c9e-accb-bc5c1c472b0c.data_stats.json",
    };

    /**
     * Both callers multiply input buffer sizes by this count. The interpreter's actual thread
     * count comes from the profiled metric instead.
     */
    private static final int GLASSES_THREADS = 1;
    private static final int HAIR_THREADS = 1;
    private static final int PORTRAIT_THREADS = 4;

    /**
     * getFeatureSize returns this value for every model type, not just portrait.
     */
    private static final int PORTRAIT_FEATURES = 128;

    private int inputWidth;
    private int inputHeight;
    private int outputWidth;
    private int outputHeight;
    private int channels;
    private int threadCount;
    /**
     * Batch size is fixed at 1 and multiplies every output size computed from this config.
     */
    private int batchSize = 1;
    private int modelType;
    private boolean normalizeInput;
    private boolean profileEnabled;
    private String [] modelFiles;
    private String [] statsFiles;
    private String metricFile;

    /**
     * Selects one settings group by type code. An unknown code falls into the default branch,
     * which copies the glasses values.
     */
    ModelConfig( int type ) {

        modelType =  type;
        switch( type ) {
            case PORTRAIT_TYPE:
                modelFiles = PORTRAIT_MODEL_FILES;
                statsFiles = PORTRAIT_STATS_FILES;
                metricFile = PORTRAIT_METRIC_FILE;
                inputWidth = PORTRAIT_INPUT_WIDTH;
                inputHeight = PORTRAIT_INPUT_HEIGHT;
                outputWidth = PORTRAIT_OUTPUT_WIDTH;
                outputHeight = PORTRAIT_OUTPUT_HEIGHT;
                channels = PORTRAIT_CHANNELS;
                threadCount = PORTRAIT_THREADS;
                normalizeInput = false;
                profileEnabled = true;
                break;
            case HAIR_TYPE:
                modelFiles = HAIR_MODEL_FILES;
                statsFiles = HAIR_STATS_FILES;
                metricFile = HAIR_METRIC_FILE;
                inputWidth = HAIR_INPUT_WIDTH;
                inputHeight = HAIR_INPUT_HEIGHT;
                outputWidth = HAIR_OUTPUT_WIDTH;
                outputHeight = HAIR_OUTPUT_HEIGHT;
                channels = HAIR_CHANNELS;
                threadCount = HAIR_THREADS;
                normalizeInput = true;
                profileEnabled = true;
                break;
            case GLASSES_TYPE:
                modelFiles = GLASSES_MODEL_FILES;
                statsFiles = GLASSES_STATS_FILES;
                metricFile = GLASSES_METRIC_FILE;
                inputWidth = GLASSES_INPUT_WIDTH;
                inputHeight = GLASSES_INPUT_HEIGHT;
                outputWidth = GLASSES_OUTPUT_WIDTH;
                outputHeight = GLASSES_OUTPUT_HEIGHT;
                channels = GLASSES_CHANNELS;
                threadCount = GLASSES_THREADS;
                normalizeInput = true;
                profileEnabled = true;
                break;
            // This branch does not assign threadCount, so the field keeps its default of 0.
            default:
                modelFiles = GLASSES_MODEL_FILES;
                statsFiles = GLASSES_STATS_FILES;
                metricFile = GLASSES_METRIC_FILE;
                inputWidth = GLASSES_INPUT_WIDTH;
                inputHeight = GLASSES_INPUT_HEIGHT;
                outputWidth = GLASSES_OUTPUT_WIDTH;
                outputHeight = GLASSES_OUTPUT_HEIGHT;
                channels = GLASSES_CHANNELS;
                normalizeInput = true;
                profileEnabled = true;
                break;
        }

    }

    /**
     * The index wraps modulo the model count. For portrait, i = 3 gives 3 % 2 = 1, the second
     * stats file. Because the stats array has the same length, the result stays in range. A
     * negative i gives a negative remainder and throws ArrayIndexOutOfBoundsException.
     */
    String getStatsFile(int i ) {
        return statsFiles[i% modelFiles.length];
    }

    /**
     * Wraps the same way. Glasses and hair have one file each, so any non-negative i yields index
     * 0.
     */
    String getModelFile(int i ) {
        return modelFiles[i% modelFiles.length];
    }

    int getOutputHeight() {
        return outputHeight;
    }

    int getOutputWidth() {
        return outputWidth;
    }

    /**
     * Returns the shared static array itself, so a caller that changes an element changes it for
     * every config of that type.
     */
    String[] getModelFiles() {
        return modelFiles;
    }

    String getMetricFile() {
        return metricFile;
    }

    int getThreadCount() {
        return threadCount;
    }

    int getChannels() {
        return channels;
    }

    int getBatchSize() {
        return batchSize;
    }

    /**
     * For portrait, 128.
     */
    int getFeatureSize() {
        return PORTRAIT_FEATURES;
    }

    String getTypeName() {
        return TYPE_NAMES[modelType];
    }

    int getInputHeight() {
        return inputHeight;
    }

    int getInputWidth() {
        return inputWidth;
    }

}
