/*
 * Holds the fixed configuration for one of three model types chosen by id: asset names for models,
 * data stats and profiling metrics, input and mask sizes, channel count and bytes per channel. The
 * constructor copies one set of constants into instance fields, and package-private getters expose
 * them. An unknown id falls back to the glasses settings.
 */
package com.jalmevia.LangAIKit;

class Params
{
  /**
   * These ids are passed to the constructor and also index TYPES, so the two must stay in the same
   * order.
   */
  static final int GLASSES = 0;
  static final int HAIR = 1;
  static final int PORTRAIT = 2;
  static final String[] TYPES = {"GLASSES", "HAIR", "PORTRAIT"};

  private static final String[] GLASSES_MODELS = {"gl-ea8ae1bd-a665-4465-987f-eee000113e42.processed.tflite"};

  private static final String[] HAIR_MODELS = {"ha-e51fd1f4-b081-484a-b7f8-be62e49f510f.processed.tflite"};

  /**
   * Portrait is the only type with two candidate models; the index the caller passes to
   * getModelFile selects between them.
   */
  private static final String[] PORTRAIT_MODELS = {
                          "po-b47ebfe0-df63-44c8-b607-595a7394e2b4.processed.tflite",
                          "po-3e224dd5-4de6-4c9e-accb-bc5c1c472b0c.processed.tflite"};

 // ordered to match corresponding models
  private static final String[] GLASSES_MODELS_STATS = {"gl-ea8ae1bd-a665-4465-987f-eee000113e42.data_stats.json"};

  private static final String[] HAIR_MODELS_STATS = {"ha-e51fd1f4-b081-484a-b7f8-be62e49f510f.data_stats.json"};

  private static final String[] PORTRAIT_MODELS_STATS = {
                          "po-b47ebfe0-df63-44c8-b607-595a7394e2b4.data_stats.json",
                          "po-3e224dd5-4de6-4c9e-accb-bc5c1c472b0c.data_stats.json"};

 
  private static final String GLASSES_METRIC_FILE = "glasses.metric.json";
  private static final String HAIR_METRIC_FILE = "hair.metric.json";
  private static final String PORTRAIT_METRIC_FILE = "portrait.metric.json";

  private static final int TF_GLASSES_WIDTH = 448;
  private static final int TF_GLASSES_HEIGHT = 448;
  private static final int TF_GLASSES_MASK_WIDTH = 224;
  private static final int TF_GLASSES_MASK_HEIGHT = 224;

  private static final int TF_HAIR_WIDTH = 256;
  private static final int TF_HAIR_HEIGHT = 256;
  private static final int TF_HAIR_MASK_WIDTH = 256;
  private static final int TF_HAIR_MASK_HEIGHT = 256;

  private static final int TF_PORTRAIT_WIDTH = 192;
  private static final int TF_PORTRAIT_HEIGHT = 192;
  private static final int TF_PORTRAIT_MASK_WIDTH = 192;
  private static final int TF_PORTRAIT_MASK_HEIGHT = 192;

  /**
   * Channels per pixel in the input tensor: gray plus mask is 2, plain RGB is 3, RGB plus mask is
   * 4.
   */
  private static final int TF_GRAY_MASK_CHANNELS = 2;
  private static final int TF_RGB_CHANNELS = 3;
  private static final int TF_RGB_MASK_CHANNELS = 4;

  /**
   * Bytes per channel: 4 for float input, 1 for byte input. The input size is
   * width*height*channels*bytes, for example portrait 192*192*3*4 = 442368 and glasses 448*448*2*1
   * = 401408.
   */
  private static final int TF_FLOAT_NUM_BYTES = 4;
  private static final int TF_BYTE_NUM_BYTES = 1;

  /**
   * A single threshold shared by all model types.
   */
  private static final int THRESHOLD = 128;

  
  private String[] modelFiles;
  private String[] dataStatsFiles;      // minus path
  private String modelMetricFile;

  private int inputWidth;
  private int inputHeight;

  private int maskWidth;
  private int maskHeight;
  private int modelID;

  /**
   * One mask byte per pixel, so mask buffers come to maskWidth*maskHeight*numClasses bytes.
   */
  private int numClasses = 1; // single class

  private int numChannels;
  private int numBytes;  // bytes per channel
  private boolean useGrayScale;
  private boolean usePrevMask;

  Params(int id)
  {
    modelID = id;
    switch(id) 
    {

      case GLASSES:
        modelFiles = GLASSES_MODELS;
        dataStatsFiles = GLASSES_MODELS_STATS;
        modelMetricFile = GLASSES_METRIC_FILE;

        inputWidth = TF_GLASSES_WIDTH;
        inputHeight = TF_GLASSES_HEIGHT;
        maskWidth = TF_GLASSES_MASK_WIDTH;
        maskHeight = TF_GLASSES_MASK_HEIGHT;
        numChannels = TF_GRAY_MASK_CHANNELS;
        numBytes = TF_BYTE_NUM_BYTES;
        useGrayScale = true;
        usePrevMask = true;
        break;

      case HAIR:
        modelFiles = HAIR_MODELS;
        dataStatsFiles = HAIR_MODELS_STATS;
        modelMetricFile = HAIR_METRIC_FILE;

        inputWidth = TF_HAIR_WIDTH;
        inputHeight = TF_HAIR_HEIGHT;
        maskWidth = TF_HAIR_MASK_WIDTH;
        maskHeight = TF_HAIR_MASK_HEIGHT;
        numChannels = TF_GRAY_MASK_CHANNELS;
        numBytes = TF_BYTE_NUM_BYTES;
        useGrayScale = true;
        usePrevMask = true;
        break;

      // Portrait differs from the other two types: 3 float channels instead of 2 byte channels.
      case PORTRAIT:
        modelFiles = PORTRAIT_MODELS;
        dataStatsFiles = PORTRAIT_MODELS_STATS;
        modelMetricFile = PORTRAIT_METRIC_FILE;

        inputWidth = TF_PORTRAIT_WIDTH;
        inputHeight = TF_PORTRAIT_HEIGHT;
        maskWidth = TF_PORTRAIT_MASK_WIDTH;
        maskHeight = TF_PORTRAIT_MASK_HEIGHT;
        numChannels = TF_RGB_CHANNELS;
        numBytes = TF_FLOAT_NUM_BYTES;
        useGrayScale = false;
        usePrevMask = true;
        break;
      // Any other id reuses the glasses settings, but modelID keeps the given value, so getType
      // resolves only ids 0 to 2.
      default:
        modelFiles = GLASSES_MODELS;
        dataStatsFiles = GLASSES_MODELS_STATS;
        modelMetricFile = GLASSES_METRIC_FILE;

        inputWidth = TF_GLASSES_WIDTH;
        inputHeight = TF_GLASSES_HEIGHT;
        maskWidth = TF_GLASSES_MASK_WIDTH;
        maskHeight = TF_GLASSES_MASK_HEIGHT;
        numChannels = TF_GRAY_MASK_CHANNELS;
        numBytes = TF_BYTE_NUM_BYTES;
        useGrayScale = true;
        usePrevMask = true;
    }
  }

  String getType() { return TYPES[modelID]; }  
  String[] getModelFiles() { return modelFiles; }
  /**
   * Wraps the index modulo the model count. For example, portrait index 3 gives 3 % 2 = 1, and for
   * one-model types any non-negative index gives 0. A negative index leaves a negative remainder
   * and throws.
   */
  String getModelFile(int id) { return modelFiles[id % modelFiles.length]; }
  /**
   * Uses the model count as modulus. Each stats array holds one entry per model in the same order,
   * so stats index i pairs with model index i.
   */
  String getDataStatsFile(int id) { return dataStatsFiles[id % modelFiles.length]; }
  
  String getModelMetricFile() { return modelMetricFile; }
 

  int getInputWidth() { return inputWidth; }
  int getInputHeight() { return inputHeight; }
  
  int getMaskWidth() { return maskWidth; }
  int getMaskHeight() { return maskHeight; }
  
  int getNumClasses() { return numClasses; }

   
  int getNumChannels() { return numChannels; }  
  int getNumBytes() { return numBytes; }

  int getThreshold() { return THRESHOLD; }
}
